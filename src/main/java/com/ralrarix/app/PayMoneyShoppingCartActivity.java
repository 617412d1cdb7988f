/*
 * Shows the cart lines passed in by the launching intent, lets the user tick them, keeps a running
 * price, and on checkout sends the ticked lines to OrderAffirmActivity along with this order's id.
 * sclist holds the source map, list holds the adapter rows in sclist's order, and isselect maps
 * each line id to its tick state; the adapter is handed list, isselect and several views, so it
 * works on the same objects. onCreate must bind views, fill sclist, and run initial() before the
 * adapter is built, because the adapter takes list and isselect as they are at that point. Totals
 * are kept as decimal strings and rebuilt with BigDecimal on every change.
 */
package com.ralrarix.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrarix.app.adapter.PayMoneyShoppingCartAdapter;
import com.ralrarix.app.bean.ShoppingCart;
import com.ralrarix.app.dao.manage.ShoppingCartSupport;
import com.ralrarix.app.dao.manage.UserInfoManager;
import com.ralrarix.app.view.OneButtonShoppingDiaog;
import com.umeng.analytics.MobclickAgent;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;

public class PayMoneyShoppingCartActivity extends TitleActivity {

	private LinkedHashMap<String, ShoppingCart> sclist;
	private ArrayList<ShoppingCart> list;
	private PayMoneyShoppingCartAdapter adapter;
	private TextView total_text, clearing, gopurchase, login_text;
	private HashMap<String, Boolean> isselect;
	private TextView edit_button;
	private TextView topbar_title;
	private ImageView back;
	private ShoppingCartSupport cartsupport;

	private int shoppingcart_num;
	private String total = "0";
	private String cowtotal = "0";

	private LinearLayout layout_null, layout_login, shoppingcat_layout;
	private LinearLayout all_select;
	private ListView listview;
	private CheckBox checkbox;
	private String Stext = "";
	private String orderid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.paytransfer_shoppingcart);
		MyApplication.listactivity.add(this);

		cartsupport = new ShoppingCartSupport(this);
		
		// The order id is not used for display; it is passed on as "repetitionorderid" when the
		// user checks out.
		orderid = getIntent().getStringExtra("orderid");
		initView();
		topbar_title.setText("订单商品选择");
		@SuppressWarnings("unchecked")
		ArrayList<LinkedHashMap<String, ShoppingCart>> listmap = (ArrayList<LinkedHashMap<String, ShoppingCart>>) getIntent()
				.getSerializableExtra("listmap");
		// Only the first map in "listmap" is used. With an empty list the activity toasts and
		// finishes, and the return keeps the rest of onCreate from running with sclist still null.
		if (listmap.size() != 0) {
			sclist = new LinkedHashMap<String, ShoppingCart>();
			sclist.putAll(listmap.get(0));
		} else {
			Toast.makeText(this, "请联系客服", Toast.LENGTH_LONG).show();
			finish();
			return;
		}

		layout_login.setVisibility(View.GONE);
		initial();

		if (sclist.size() == 0) {
			shoppingcat_layout.setVisibility(View.GONE);
		}
		adapter = new PayMoneyShoppingCartAdapter(this, list, isselect,
				cartsupport, total_text, shoppingcart_num, clearing, checkbox,
				shoppingcat_layout);
		listview.setAdapter(adapter);

		// A click on all_select flips the checkbox and then applies it to every line. Two clicks
		// from a checked state, or one click from an unchecked state, both leave the box checked,
		// so every line starts out selected.
		if (checkbox.isChecked()) {
			all_select.performClick();
			all_select.performClick();
		} else {
			all_select.performClick();
		}
		totalNumPrice();
	}

	/**
	 * Rebuilds list from sclist in insertion order and marks every id as unselected. This gives
	 * each row an isselect entry, which totalNumPrice and the checkout code unbox without a null
	 * check.
	 */
	public void initial() {
		if (isselect == null) {
			isselect = new HashMap<String, Boolean>();
		}
		if (list == null) {
			list = new ArrayList<ShoppingCart>();
		}
		isselect.clear();
		list.clear();
		Collection<ShoppingCart> c = sclist.values();
		Iterator<ShoppingCart> it = c.iterator();
		while (it.hasNext()) {
			ShoppingCart sc = it.next();
			isselect.put(sc.getId(), false);
			list.add(sc);
		}

		if (sclist.size() != 0) {
			layout_null.setVisibility(View.GONE);
			listview.setVisibility(View.VISIBLE);
		} else {
			layout_null.setVisibility(View.VISIBLE);
			listview.setVisibility(View.GONE);
		}
	}

	public void initView() {
		back = (ImageView) findViewById(R.id.top_view_back);
		edit_button = (TextView) findViewById(R.id.edit_button);
		edit_button.setVisibility(View.GONE);
		topbar_title = (TextView) findViewById(R.id.title);

		all_select = (LinearLayout) findViewById(R.id.all_select);
		layout_null = (LinearLayout) findViewById(R.id.null_text);
		checkbox = (CheckBox) findViewById(R.id.checkbox);
		listview = (ListView) findViewById(R.id.list_view);
		listview.setEmptyView(findViewById(R.id.null_text));

		clearing = (TextView) findViewById(R.id.clearing);
		layout_login = (LinearLayout) findViewById(R.id.login_text);
		login_text = (TextView) findViewById(R.id.login);

		total_text = (TextView) findViewById(R.id.total);
		gopurchase = (TextView) findViewById(R.id.gopurchase);
		shoppingcat_layout = (LinearLayout) findViewById(R.id.shoppingcat_layout);

		back.setOnClickListener(new onAllclickListener());
		clearing.setOnClickListener(new onAllclickListener());
		all_select.setOnClickListener(new onAllclickListener());
		checkbox.setOnClickListener(new onAllclickListener());
		login_text.setOnClickListener(new onAllclickListener());
		total_text.setOnClickListener(new onAllclickListener());
		gopurchase.setOnClickListener(new onAllclickListener());
	}

	/**
	 * Sets a result only for a logged-in user. The "count" extra is the sum of item counts over
	 * every line, whether or not it is selected; it is called just before finish() so the caller
	 * receives it.
	 */
	public void setcount() {
		if (UserInfoManager.getInstance(this).getbLogin()) {
			Collection<ShoppingCart> sc = sclist.values();
			Iterator<ShoppingCart> its = sc.iterator();
			int count = 0;
			while (its.hasNext()) {
				ShoppingCart sesc = its.next();
				count += sesc.getCount();
			}
			if (count >= 0) {
				Intent intent = new Intent();
				intent.putExtra("count", count);
				setResult(Activity.RESULT_OK, intent);
			}
		}
	}

	/**
	 * Copies the checkbox state onto every line, then refreshes the rows and the total. The
	 * adapter check covers any call made before onCreate has built the adapter.
	 */
	public void setselect() {
		Boolean istrue = false;
		if (checkbox.isChecked() == false) {
			istrue = false;
		} else {
			istrue = true;
		}
		Collection<ShoppingCart> scs = sclist.values();
		Iterator<ShoppingCart> its = scs.iterator();
		while (its.hasNext()) {
			ShoppingCart cart = its.next();
			isselect.put(cart.getId(), istrue);
		}
		if (adapter != null) {
			adapter.notifyDataSetChanged();
			totalNumPrice();
		}
	}

	/**
	 * Sums price times count over the selected lines whose type is not 1. Rounding mode 4 is
	 * HALF_UP at two decimals, so "0" plus price 12.5 times 3 gives "37.50". isu counts units
	 * rather than lines, and checkout stays disabled while it is zero.
	 */
	public void totalNumPrice() {
		total = "0";
		BigDecimal setprice, bdprice, bdcount, bdtotal;
		int isu = 0;
		for (int i = 0; i < list.size(); i++) {
			if (isselect.get(list.get(i).getId()) == true
					&& list.get(i).getType() != 1) {
				isu += list.get(i).getCount();
				setprice = new BigDecimal(total);
				bdprice = new BigDecimal(list.get(i).getPrice());
				bdcount = new BigDecimal(list.get(i).getCount());
				bdtotal = new BigDecimal(bdprice.multiply(bdcount).toString());
				total = setprice.add(bdtotal).setScale(2, 4).toString();
			}
		}
		if (isu == 0) {
			clearing.setEnabled(false);
		} else {
			clearing.setEnabled(true);
		}
		if (sclist.size() == 0) {
			shoppingcat_layout.setVisibility(View.GONE);
		}
		total_text.setText("合计：￥" + total);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setcount();
			finish();
		}
		return false;
	}

	class onAllclickListener implements android.view.View.OnClickListener {
		@Override
		public void onClick(View v) {
			Intent intent;
			switch (v.getId()) {
			case R.id.top_view_back:
				setcount();
				finish();
				break;
			// Splits the selected lines whose type is not 1 into two sums: cowtotal for lines with
			// actFlag 1 and total for all others. Both sums are reset to "0" first, so repeated
			// taps do not keep adding to them.
			case R.id.clearing:
				if (isselect != null) {
					total = "0";
					cowtotal = "0";
					BigDecimal setprice, bdprice, bdcount, bdtotal;
					Collection<ShoppingCart> sc = sclist.values();
					Iterator<ShoppingCart> its = sc.iterator();
					ArrayList<ShoppingCart> shopcart = new ArrayList<ShoppingCart>();
					int iscontinues = 0;
					while (its.hasNext()) {
						ShoppingCart sesc = its.next();
						if (isselect.get(sesc.getId()) == true) {
							// A line whose count is more than its stock is numbered into Stext,
							// for example "1、A\n2、B". Stext is restarted at the first such line,
							// so text from an earlier tap does not carry over.
							if (sesc.getType() != 1
									&& sesc.getCount() > sesc.getStockNum()) {
								iscontinues++;
								if (iscontinues == 1) {
									Stext = iscontinues + "、" + sesc.getName();
								} else {
									Stext = Stext + "\n" + iscontinues + "、"
											+ sesc.getName();
								}
							}
							if (sesc.getType() != 1) {
								shopcart.add(sesc);
								if (sesc.getActFlag() == 1) {
									setprice = new BigDecimal(cowtotal);
									bdprice = new BigDecimal(sesc.getPrice());
									bdcount = new BigDecimal(sesc.getCount());
									bdtotal = new BigDecimal(bdprice.multiply(
											bdcount).toString());
									cowtotal = setprice.add(bdtotal)
											.setScale(2, 4).toString();
								} else {
									setprice = new BigDecimal(total);
									bdprice = new BigDecimal(sesc.getPrice());
									bdcount = new BigDecimal(sesc.getCount());
									bdtotal = new BigDecimal(bdprice.multiply(
											bdcount).toString());
									total = setprice.add(bdtotal).setScale(2, 4)
											.toString();
								}
							}
						}
					}
					// When any selected line exceeds its stock, the dialog lists those lines and
					// checkout does not go ahead. Otherwise an empty selection only shows a toast.
					if (iscontinues >= 1) {
						OneButtonShoppingDiaog Deleteshopping = new OneButtonShoppingDiaog(
								PayMoneyShoppingCartActivity.this) {
							@Override
							public void setViewText() {
								text.setText(Stext);
							}
						};
						Deleteshopping.show();
					} else {
						if (shopcart.size() == 0) {
							Toast.makeText(PayMoneyShoppingCartActivity.this,
									"请选择商品!", Toast.LENGTH_LONG).show();
						} else {
							MobclickAgent.onEvent(PayMoneyShoppingCartActivity.this, "checkout_time");
							intent = new Intent(
									PayMoneyShoppingCartActivity.this,
									OrderAffirmActivity.class);
							intent.putExtra("shopcart", shopcart);
							intent.putExtra("total", total);
							intent.putExtra("cowtotal", cowtotal);
							// Both sums are passed as formatted strings.
							intent.putExtra("cowpentotal", "0"); // a re-bought order has no 牛栏 goods
							intent.putExtra("repetitionorderid", orderid);
							startActivity(intent);
						}
					}
				}
				break;
			// all_select is the whole row around the checkbox, so it flips the box itself. A tap
			// on the checkbox has already changed its state, so that case only applies it.
			case R.id.all_select:
				checkbox.setChecked(!checkbox.isChecked());
				setselect();
				break;
			case R.id.checkbox:
				setselect();
				break;
			case R.id.login:
				Intent intent1 = new Intent(PayMoneyShoppingCartActivity.this,
						LoginActivity.class);
				// Request code 100 marks the login result.
				startActivityForResult(intent1, 100);
				break;
			case R.id.gopurchase:
				// Finishes every activity registered in MyApplication.listactivity, this one
				// included, because onCreate added it. For a parts order it also switches the home
				// tab host to tab 0 and closes AlreadyBuyPartsActivity.
				setcount();
				for (int i = 0; i < MyApplication.listactivity.size(); i++) {
					MyApplication.listactivity.get(i).finish();
				}
				if(getIntent().getBooleanExtra("isParts", false))
				{
					HomeTabHostAcitivity.getInstance().getTabHost()
							.setCurrentTab(0);
					AlreadyBuyPartsActivity.getInstance().finish();
				}
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// Removes this activity so the shared list does not keep a finished activity.
		MyApplication.listactivity.remove(this);
		super.onDestroy();
	}
}
