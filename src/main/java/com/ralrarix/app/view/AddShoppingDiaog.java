package com.ralrarix.app.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;
import com.ralrarix.app.MyApplication;
import com.ralrarix.app.R;
import com.ralrarix.app.bean.AddShopping;
import com.ralrarix.app.bean.AddShoppingIndex;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Bottom sheet for choosing a specification and a quantity. One row of options is shown per
 * specification group. selectobj holds the chosen value per group ("-1" = none) and
 * select_specification_String the matching "group:value"; the subclass fills both in doSetSelect
 * and looks the variant up in the map under select (the values joined by "-@-"). The quantity
 * stays between 1 and the stock (countto), within the purchase limits of the long constructor.
 * Confirm calls doGoToPost only when the chosen combination exists; it does not dismiss.
 */
@SuppressLint("InflateParams")
public abstract class AddShoppingDiaog extends Dialog implements View.OnClickListener {
	private Activity activity;
	private LayoutInflater factory;
	private ImageLoader imageLoader;
	private Map<String, AddShoppingIndex> values;
	private String imageurl;
	/** Purchase limits: type 1 at most everynum, 2 exactly everynum, 3 at least everynum; -1 = no cap. */
	private int type, everynum, canBuy = -1, canBuyDay = -1;
	private TextView price;
	private NetworkImageView image;
	private TextView[][] options;
	protected TextView shopname;
	protected TextView inventory_count;
	protected EditText count;
	protected View minus, add, confirm;
	protected ArrayList<AddShopping> addshopping;
	protected String[] selectobj;
	protected String[] select_specification_String;
	protected String select = "";
	protected AddShoppingIndex selectobjindex;
	protected String specificationid = "";
	protected String specificationprice;
	protected int countto;
	/** 1 locks the quantity: minus and add do nothing. */
	protected int isoncilc;

	public AddShoppingDiaog(Activity context, int num, String image, String price,
			ArrayList<AddShopping> addshopping, List<String> listindex,
			Map<String, AddShoppingIndex> valuelist, List<String> itemsString) {
		super(context, R.style.MyDialog);
		activity = context;
		factory = LayoutInflater.from(context);
		countto = num;
		imageurl = image;
		specificationprice = price;
		this.addshopping = addshopping;
		values = valuelist;
		if (MyApplication.mQueue == null)
			MyApplication.mQueue = Volley.newRequestQueue(context);
		imageLoader = new ImageLoader(MyApplication.mQueue, new UrlBitmapCache());
	}

	public AddShoppingDiaog(Activity context, int num, String image, String price,
			ArrayList<AddShopping> addshopping, List<String> listindex,
			Map<String, AddShoppingIndex> valuelist, List<String> itemsString,
			int type, int everynum, int canBuy, int canBuyDay) {
		this(context, num, image, price, addshopping, listindex, valuelist, itemsString);
		this.type = type;
		this.everynum = everynum;
		this.canBuy = canBuy;
		this.canBuyDay = canBuyDay;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(factory.inflate(R.layout.dialog_add_shopping, null));
		WindowManager.LayoutParams p = getWindow().getAttributes();
		p.width = MyApplication.width;
		p.gravity = Gravity.BOTTOM;
		getWindow().setAttributes(p);
		shopname = (TextView) findViewById(R.id.shopname);
		price = (TextView) findViewById(R.id.shopping_price);
		image = (NetworkImageView) findViewById(R.id.shopping_image);
		inventory_count = (TextView) findViewById(R.id.inventory_count);
		count = (EditText) findViewById(R.id.product_dialog_count);
		minus = findViewById(R.id.product_dialog_minus);
		add = findViewById(R.id.product_dialog_add);
		confirm = findViewById(R.id.confirm);
		findViewById(R.id.cancel).setOnClickListener(this);
		minus.setOnClickListener(this);
		add.setOnClickListener(this);
		confirm.setOnClickListener(this);
		price.setText("￥" + specificationprice);
		image.setDefaultImageResId(R.drawable.default_icon);
		image.setErrorImageResId(R.drawable.default_icon);
		image.setImageUrl(imageurl, imageLoader);
		inventory_count.setText("当前库存" + countto + "件");
		setViewInit();
		doSetSelect();
		addOptions();
		count.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int before, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int after) {
			}

			public void afterTextChanged(Editable s) {
				clampCount();
			}
		});
	}

	/** Builds one titled row of options per group. */
	private void addOptions() {
		LinearLayout list = (LinearLayout) findViewById(R.id.specification_list);
		options = new TextView[addshopping.size()][];
		for (int i = 0; i < addshopping.size(); i++) {
			final AddShopping group = addshopping.get(i);
			TextView title = new TextView(activity);
			title.setText(group.getName());
			title.setPadding(0, 20, 0, 10);
			list.addView(title);
			LinearLayout row = new LinearLayout(activity);
			options[i] = new TextView[group.getAddshopping().size()];
			for (int j = 0; j < options[i].length; j++) {
				final int gi = i;
				final String value = group.getAddshopping().get(j).getName();
				TextView option = new TextView(activity);
				option.setText(value);
				option.setPadding(24, 10, 24, 10);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				lp.rightMargin = 20;
				row.addView(option, lp);
				option.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						selectobj[gi] = value;
						select_specification_String[gi] = group.getName() + ":" + value;
						setselectindex();
						doSetSelect();
						clampCount();
					}
				});
				options[i][j] = option;
			}
			HorizontalScrollView scroll = new HorizontalScrollView(activity);
			scroll.setHorizontalScrollBarEnabled(false);
			scroll.addView(row);
			list.addView(scroll);
		}
		showOptions();
	}

	@Override
	public void onClick(View v) {
		int value = countValue();
		switch (v.getId()) {
		case R.id.cancel:
			dismiss();
			break;
		case R.id.product_dialog_minus:
			if (isoncilc != 1 && value > minCount()) {
				count.setText(String.valueOf(value - 1));
			}
			break;
		case R.id.product_dialog_add:
			if (isoncilc != 1 && value < maxCount()) {
				count.setText(String.valueOf(value + 1));
			}
			break;
		case R.id.confirm:
			// The combination greyed out by doSetSelect cannot be posted.
			if (addshopping.size() != 0 && values.get(select) == null) {
				Toast.makeText(activity, "请选择商品规格", Toast.LENGTH_SHORT).show();
			} else {
				if (isoncilc != 1 && !count.getText().toString().replaceAll(" ", "").equals("")
						&& countValue() < minCount()) {
					count.setText(String.valueOf(minCount()));
					count.setSelection(count.getText().length());
				}
				doGoToPost();
			}
			break;
		}
	}

	private int countValue() {
		String text = count.getText().toString().replaceAll(" ", "");
		return text.equals("") ? 0 : Integer.parseInt(text);
	}

	private int minCount() {
		return (type == 2 || type == 3) && everynum > 0 ? everynum : 1;
	}

	private int maxCount() {
		int max = Math.min(countto, 999);
		if (canBuy != -1) {
			max = Math.min(max, canBuy);
		}
		if (canBuyDay != -1) {
			max = Math.min(max, canBuyDay);
		}
		if ((type == 1 || type == 2) && everynum > 0) {
			max = Math.min(max, everynum);
		}
		return Math.max(max, minCount());
	}

	private void clampCount() {
		if (isoncilc != 1 && countValue() > maxCount()) {
			count.setText(String.valueOf(maxCount()));
			count.setSelection(count.getText().length());
		}
	}

	/** Before doSetSelect; the views are bound. Starts the quantity at its lowest allowed value. */
	public void setViewInit() {
		count.setText(String.valueOf(minCount()));
		count.setSelection(count.getText().length());
	}

	/** Restores selectobj/select_specification_String and applies the chosen variant. */
	public abstract void doSetSelect();

	/** Confirm with an existing combination. */
	public abstract void doGoToPost();

	/** Called after each choice, before doSetSelect. */
	public void setselectindex() {
		showOptions();
	}

	/** Marks the chosen option of each group. */
	private void showOptions() {
		for (int i = 0; i < options.length; i++) {
			for (int j = 0; j < options[i].length; j++) {
				boolean on = options[i][j].getText().toString().equals(selectobj[i]);
				GradientDrawable bg = new GradientDrawable();
				bg.setCornerRadius(6);
				bg.setStroke(2, on ? 0xFFE4393C : 0xFFCCCCCC);
				options[i][j].setBackgroundDrawable(bg);
				options[i][j].setTextColor(on ? 0xFFE4393C : 0xFF333333);
			}
		}
	}

	/** select = the chosen values joined by "-@-", in group order, as the variant map is keyed. */
	public void selectString() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < selectobj.length; i++) {
			if (i > 0) {
				sb.append("-@-");
			}
			sb.append(selectobj[i]);
		}
		select = sb.toString();
	}

	/** Shows the price and first picture of selectobjindex and takes its price. */
	public void setimage() {
		specificationprice = selectobjindex.getPrice();
		price.setText("￥" + specificationprice);
		if (selectobjindex.getPic() != null && selectobjindex.getPic().size() > 0) {
			image.setImageUrl(selectobjindex.getPic().get(0), imageLoader);
		}
	}
}
