/*
 * Shows a filter screen: it requests filter options for the incoming type and kind, and the
 * main-thread MessageHandler parses the reply into SelectInfo, which fills the brand grid, the
 * category grid and one inflated row per filter group. The adapters read the activity's list
 * fields directly, so a list must be replaced before its adapter is notified. Taps on grid items
 * and results from the pickers (request codes 100 and 200) record the chosen brand, car brand,
 * kind, car series/model/year and per-group values in fields. Confirming packs those fields into
 * the result Intent and finishes. Cancelling clears para and calls reset, which restores the kind
 * the screen was opened with.
 */
package com.ralrarix.app;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.ralrarix.app.dao.manage.MainManager;
import com.ralrarix.app.dao.manage.UserInfoManager;
import com.ralrarix.app.gson.bean.KindBean;
import com.ralrarix.app.gson.bean.SelectInfo;
import com.ralrarix.app.gson.bean.SimpleBean;
import com.ralrarix.app.other.ProgressDialogs;
import com.ralrarix.app.util.ConnUtil;
import com.ralrarix.app.util.StringUtil;
import com.ralrarix.app.view.MTTotalTextView;
import com.ralrarix.app.view.UrlBitmapCache;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ScreenActivity extends SwipeBackActivity {

	private TextView brand_text, car_brand_text, category_text;
	private ImageView category_img;

	private TextView yes, no;
	private LinearLayout brand, category, car_brand, three_type,add_layout;
	private MessageHandler messageHandler;
	private MTTotalTextView three_type_value;// 车型
	private View car_brand_line, three_type_line;
	private GridView brand_gv, category_gv;
	private TextView car_brand_value;// 品牌
	private SelectInfo selectInfo;

	/**
	 * Set once a brand is chosen; because a chosen brand is always swapped or inserted to index 0,
	 * BrandAdapter then highlights only position 0.
	 */
	private boolean isChecked;
	private int brandPositon;

	private Resources resources;
	private Drawable downDrawable;
	private Drawable upDrawable;

	/**
	 * Defaults to 1 when the Intent has no "type"; 3 hides the car-brand row and takes the car
	 * fields from the Intent, and 0 or 3 makes the category header clickable.
	 */
	private int type = 1;

	private String car_name, car_id;
	private String kindid, kindname;// 值
	/**
	 * Copies of the kind passed in, kept unchanged so reset can restore kindid and kindname after
	 * the user picks other kinds.
	 */
	private  String fixedKindid, fixedKindname;
	/**
	 * categoryIndex is the highlighted position in the category grid; collapsing the header sets
	 * it to -1 so no item matches.
	 */
	private int kindType = 0, categoryIndex;// 分类
	private String partBrand;// 品牌
	private ArrayList<SimpleBean> brandList;// 品牌
	private ArrayList<KindBean> kindList;// 分类
	private ArrayList<SelectInfo.FilterBean> currentFilterList;
	private ArrayList<SelectInfo.FilterBean> mFilterList;
    
	private String carbrand, carseries, carout, caryear;
	private ArrayList<ArrayList<SelectInfo.ValueBean>> valueLists;//存放搜索的数组所有值
	private Map<String, String> maps;
	/**
	 * One entry per filter row, reallocated by addChildView: isSelectValue marks a row whose
	 * chosen value is shown as a label, and isShow marks a row whose value grid is expanded.
	 */
	private boolean[] isSelectValue, isShow;
	private GridView[] gv_view;
	private TextView[] tempTv;
	private ImageView[] tv_icons;
	private BaseAdapter brandAdapter, categoryAdapter, childAdapters;
	private boolean isAdd;
	/**
	 * Name/value maps sent back as "para"; a name is stored only once, so after the first tap in a
	 * row, later taps in the same row change the label but not the stored value.
	 */
	private ArrayList<Map<String,String>> para;
	private int itemWidth,valuePosition;
	private int[] valuePositions;
	/**
	 * True when index 0 of kindList is an entry inserted for the current kindid rather than one
	 * from the server.
	 */
	private boolean kindPrepended;
	private boolean isSelect;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created before loadData because addChildView clears and refills this list rather than
		// allocating it.
		valueLists =new ArrayList<ArrayList<SelectInfo.ValueBean>>();
		ConnUtil.settitlebg(this);
		setContentView(R.layout.screen_shaixuan_layout);
		initView();
		initListener();
		loadData();
	}

	private void initView() {
		kindid = getIntent().getStringExtra("kindid");
		kindname = getIntent().getStringExtra("kindname");
		fixedKindid = kindid;
		fixedKindname=kindname;
		type = getIntent().getIntExtra("type", type);
		
		resources = getResources();
		downDrawable = resources.getDrawable(R.drawable.aftermarket_down);
		upDrawable = resources.getDrawable(R.drawable.aftermarket_up);
		// Bound to the main looper so that handling the network reply can touch views directly.
		messageHandler = new MessageHandler(Looper.getMainLooper());

		brand_text = (TextView) findViewById(R.id.brand_text);
		car_brand_line = findViewById(R.id.car_brand_line);

		yes = (TextView) findViewById(R.id.yes);
		no = (TextView) findViewById(R.id.no);

		car_brand_text = (TextView) findViewById(R.id.car_brand_text);
		car_brand_value = (TextView) findViewById(R.id.car_brand_value);

		three_type_value = (MTTotalTextView) findViewById(R.id.three_type_value);
		category_text = (TextView) findViewById(R.id.category_text);
		category_img = (ImageView) findViewById(R.id.category_img);
		category = (LinearLayout) findViewById(R.id.category);

		brand = (LinearLayout) findViewById(R.id.brand);
		
		add_layout = (LinearLayout) findViewById(R.id.add_layout);

		three_type = (LinearLayout) findViewById(R.id.three_type);
		three_type_line = findViewById(R.id.three_type_line);
		car_brand = (LinearLayout) findViewById(R.id.car_brand);

		brand_gv = (GridView) findViewById(R.id.brand_gv);
		category_gv = (GridView) findViewById(R.id.category_gv);
		
		brandAdapter = new BrandAdapter(this);
		categoryAdapter = new CategoryAdapter(this);
		
		brand_gv.setAdapter(brandAdapter);
		category_gv.setAdapter(categoryAdapter);

		// For type 3 the car brand, series, model and year come from the caller and are sent with
		// every request; the other types start with them null.
		if (type == 3) {
			car_brand_line.setVisibility(View.GONE);
			car_brand.setVisibility(View.GONE);
			carbrand = getIntent().getStringExtra("carbrand");
			carseries = getIntent().getStringExtra("carseries");
			carout = getIntent().getStringExtra("carout");
			caryear = getIntent().getStringExtra("caryear");
		}
		if (type == 0 || type == 3) {
			category_img.setVisibility(View.VISIBLE);
			category.setEnabled(true);
		}else{
			category_img.setVisibility(View.GONE);
			category.setEnabled(false);
		}
		
	}

	public void initListener() {
		brand.setOnClickListener(new MyClickListener());
		yes.setOnClickListener(new MyClickListener());
		no.setOnClickListener(new MyClickListener());
		category.setOnClickListener(new MyClickListener());
		car_brand.setOnClickListener(new MyClickListener());
		three_type.setOnClickListener(new MyClickListener());
		
		brand_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
			}
		});
		category_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
			}
		});
		
	}

	public void loadData() {
		// Avoids stacking a second dialog; the handler closes it when the SCREEN_REQUEST reply
		// arrives, success or not.
		if (!ProgressDialogs.isShow()) {
			ProgressDialogs.commonDialog(this);
		}
		// The reply comes back as a Message to messageHandler tagged with SCREEN_REQUEST in arg2,
		// and the current kindid decides which kinds and filters the server returns.
		ConnUtil.getSelectInfo(UserInfoManager.getInstance(this).getUserid(),
				MainManager.getInstance(this).getPushindex(), type, kindid, carbrand,
				carseries, carout, caryear, messageHandler, MessageHandler.SCREEN_REQUEST);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	public void updateData() {
		// Does nothing until a reply has been parsed at least once; after a failed parse it
		// redraws from the previous selectInfo.
		if (selectInfo != null) {
			if (TextUtils.isEmpty(selectInfo.getCarbrand())) {
				car_brand.setVisibility(View.GONE);
			} else {
				car_brand.setVisibility(View.VISIBLE);
				car_brand_text.setText(selectInfo.getCarbrand());
			}
			updateBrand();
			updateKind();
		}
	}

	public void updateBrand() {
		if (selectInfo != null) {
			SelectInfo.Brand bd = selectInfo.getBrand();
			if (bd != null) {
				brand_text.setText(bd.getTitle());

				// An empty brand list only hides the grid; brandList keeps whatever it held
				// before.
				if (bd.getList() != null && bd.getList().size() > 0) {
					brandList = bd.getList();
					brand_gv.setVisibility(View.VISIBLE);
					brandAdapter.notifyDataSetChanged();
				} else {
					brand_gv.setVisibility(View.GONE);
				}
			}
		}
	}

	public void updateKind() {
		// Reads selectInfo without a null check, so callers check it first, as updateData and
		// reset do.
		SelectInfo.Kind kd = selectInfo.getKind();
		if (kd != null) {
			if (!TextUtils.isEmpty(kd.getTitle())) {
				category_text.setText(kd.getTitle());
			}
			if (kd.getList() != null && kd.getList().size() > 0) {
				isSelect = true;
				// When the previous load prepended a current-kind entry at index 0 of the old list,
				// it is removed before the list is replaced.
				if(kindPrepended&&kindList!=null&&kindList.size()>0){
					kindList.remove(0);
				}
				kindList = kd.getList();
				// Example: with kindid set and the server list [A, B], kindList becomes [current,
				// A, B], so position 0 always stands for the kind already chosen.
				kindPrepended=!TextUtils.isEmpty(kindid);
				if(kindPrepended){
					KindBean kb=new KindBean();
					kb.setId(kindid);
					kb.setName(kindname);
					kindList.add(0,kb);
				}
				// Filter rows are rebuilt only when the current kind has filters; otherwise the
				// rows already in add_layout stay as they are.
				if(kd.getCurrentFilter()!=null&&kd.getCurrentFilter().size()>0){
					currentFilterList=kd.getCurrentFilter();
					addChildView(currentFilterList);
					}
				category_gv.setVisibility(View.VISIBLE);
				categoryAdapter.notifyDataSetChanged();
				// Each value label takes a third of the grid's measured width minus 12 px; a 720
				// px grid gives 228 px.
				itemWidth=(category_gv.getWidth()/3)-12;
			}else if(type==1||type==2){
				isSelect = true;
				kindList=new ArrayList<KindBean>();
				if(!TextUtils.isEmpty(kindid)){
					KindBean kb=new KindBean();
					kb.setId(kindid);
					kb.setName(kindname);
					kindList.add(0,kb);
				}
				if(kd.getCurrentFilter()!=null&&kd.getCurrentFilter().size()>0){
					currentFilterList=kd.getCurrentFilter();
					addChildView(currentFilterList);
					}
				category_gv.setVisibility(View.VISIBLE);
				categoryAdapter.notifyDataSetChanged();
				itemWidth=(category_gv.getWidth()/3)-12;
			}else{
				category_gv.setVisibility(View.GONE);
			}
		}
	}

	
	public void addChildView(ArrayList<SelectInfo.FilterBean> filterList){
		// A null or empty list leaves all row state and views untouched.
		if(filterList!=null&&filterList.size()>0){
			int size=filterList.size();
			mFilterList=filterList;
			// All per-row arrays are sized to the new row count and start out false or 0, so any
			// values chosen in earlier rows are dropped.
			tv_icons = new ImageView[size];
			tempTv=new TextView[size];
			gv_view=new GridView[size];
			isSelectValue=new boolean[size];
			isShow=new boolean[size];
			valuePositions=new int[size];
			add_layout.removeAllViews();
			add_layout.setVisibility(View.VISIBLE);
			valueLists.clear();
			// para is replaced rather than cleared, so selections made before the rows were
			// rebuilt are not returned.
			para=new ArrayList<Map<String,String>>();
			for(int i=0;i<size;i++){
				// Index i of valueLists, the arrays and the views all refer to filterList entry i;
				// ChildAdapter and the listeners rely on that alignment.
				valueLists.add(filterList.get(i).getValue());	
				childAdapters=new ChildAdapter(this, i);
					View parent = LayoutInflater.from(this).inflate(R.layout.screen_child_shuzu_layout, null);
					TextView tv=(TextView)parent.findViewById(R.id.parent_name);
					View none_line=parent.findViewById(R.id.none_line);
					tempTv[i] = (TextView) parent.findViewById(R.id.parent_text);
					tv_icons[i] = (ImageView) parent.findViewById(R.id.parent_iamge);
					gv_view[i] = (GridView) parent.findViewById(R.id.parent_gv);
					tv.setText(filterList.get(i).getName());
					gv_view[i].setAdapter(childAdapters);
					// The row index is carried in the view tag because the loop variable is not
					// final and cannot be captured by the listener.
					tv.setTag(i);
					tv.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							int index=(Integer) v.getTag();
							// A collapsed row expands its grid; an expanded row with a chosen
							// value clears the choice and shows the grid again; an expanded row
							// without one collapses.
							if(isShow[index]){
								if (isSelectValue[index]) {
									isSelectValue[index] = false;
									isShowTV(false,index);
									tv_icons[index].setImageDrawable(downDrawable);
								} else {
									isShow[index] = false;
									tempTv[index].setVisibility(View.GONE);
									gv_view[index].setVisibility(View.GONE);
								}
							}else{
								isShow[index] = true;
								gv_view[index].setVisibility(View.VISIBLE);
							}
							
						}
					});
					tv_icons[i].setTag(i);
					// Same as tapping the name, except the icon never expands a collapsed row.
					tv_icons[i].setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							int index = (Integer) v.getTag();
							if (isSelectValue[index]) {
								isSelectValue[index] = false;
								isShowTV(false,index);
								tv_icons[index].setImageDrawable(downDrawable);
							} else {
								isShow[index] = false;
								tempTv[index].setVisibility(View.GONE);
								gv_view[index].setVisibility(View.GONE);
							}

						}
					});

					// Only the last row shows its closing divider.
					if (i == size - 1) {
						none_line.setVisibility(View.VISIBLE);
					}
					add_layout.addView(parent);

				childAdapters.notifyDataSetChanged();
			}
		}
	}
	public void isShowTV(boolean isShow,int index){
		// A fresh LayoutParams of itemWidth by 90 px is set first so that the margins below,
		// converted from dp, are applied to it.
		tempTv[index].setLayoutParams(new LinearLayout.LayoutParams(itemWidth, 90));
		LinearLayout.LayoutParams  params=(LinearLayout.LayoutParams) tempTv[index].getLayoutParams();
		params.setMargins(StringUtil.dip2px(this, 11), StringUtil.dip2px(this, 6), 0, StringUtil.dip2px(this, 9));
		tempTv[index].setLayoutParams(params);
		// The label shows the value at valuePositions[index] in row index, so that entry must be
		// a valid position in that row's value list.
		tempTv[index].setText(valueLists.get(index).get(valuePositions[index]).getValue());
		// true swaps the row's grid for the label holding the chosen value; false shows the grid
		// again and hides the label.
		if(isShow){
			gv_view[index].setVisibility(View.GONE);
			tempTv[index].setVisibility(View.VISIBLE);
		}else{
			tempTv[index].setVisibility(View.GONE);
			gv_view[index].setVisibility(View.VISIBLE);
		}
		
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch(event.getAction()){
		case MotionEvent.ACTION_DOWN:
			// A press that starts within 100 px of the left edge closes the screen; returning true
			// consumes every touch event that reaches the activity.
			if(event.getX()>=0&&event.getX()<=100){
				finish();
			}
			break;
		}
		return true;
	}

	public class BrandAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private Context context;
		private ImageLoader imageLoader;

		public BrandAdapter(Context context) {
			this.context = context;
			mInflater = LayoutInflater.from(this.context);
			// The Volley queue on MyApplication is created only if no earlier code has made it,
			// and is then shared.
			if (MyApplication.mQueue == null) {
				MyApplication.mQueue = Volley.newRequestQueue(this.context);
			}
			imageLoader = new ImageLoader(MyApplication.mQueue, new UrlBitmapCache());
		}

		@Override
		public int getCount() {
			return brandList != null && brandList.size() > 0 ? brandList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return brandList != null && brandList.size() > 0 ? brandList.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final BrandViewHolder holder;
			if (convertView == null) {
				holder = new BrandViewHolder();
				convertView = mInflater.inflate(R.layout.filter_brand_layout, null);
				holder.layout = (TextView) convertView.findViewById(R.id.layout);
				holder.icon = (NetworkImageView) convertView.findViewById(R.id.brand_icon);
				convertView.setTag(holder);
			} else {
				holder = (BrandViewHolder) convertView.getTag();
			}
			if (brandList != null && brandList.size() > 0) {
				holder.icon.setDefaultImageResId(R.drawable.brand_default);// 默认图
				holder.icon.setErrorImageResId(R.drawable.brand_default);// 网络失败
				holder.icon.setScaleType(ImageView.ScaleType.FIT_XY);
				holder.icon.setImageUrl(brandList.get(position).getPic(), imageLoader);

				holder.layout.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Swapping moves the tapped brand to index 0, where it is highlighted;
						// tapping position 3 in [A, B, C, D] gives [D, B, C, A].
						brandPositon = position;
						isChecked = true;
						partBrand = brandList.get(position).getName();
						Collections.swap(brandList, 0, brandPositon);
						BrandAdapter.this.notifyDataSetChanged();
					}
				});

				// Before any brand is chosen all cells use the plain background.
				if (isChecked) {
					if (position == 0) {
						holder.layout.setBackgroundDrawable(resources.getDrawable(R.drawable.brand_bg));
					} else {
						holder.layout.setBackgroundDrawable(resources.getDrawable(R.drawable.choose_ffffff));
					}
				} else {
					holder.layout.setBackgroundDrawable(resources.getDrawable(R.drawable.choose_ffffff));
				}

			} else {
				holder.icon.setDefaultImageResId(R.drawable.brand_default);
			}
			return convertView;
		}

	}

	public class CategoryAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private Context context;

		public CategoryAdapter(Context context) {
			this.context = context;
			mInflater = LayoutInflater.from(this.context);
		}

		@Override
		public int getCount() {
			return kindList != null && kindList.size() > 0 ? kindList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return kindList != null && kindList.size() > 0 ? kindList.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			CategoryViewHolder holder;
			if (convertView == null) {
				holder = new CategoryViewHolder();
				convertView = mInflater.inflate(R.layout.filter_category_layout, null);
				holder.tv = (TextView) convertView.findViewById(R.id.parent_name);
				convertView.setTag(holder);
			} else {
				holder = (CategoryViewHolder) convertView.getTag();
			}
			if (kindList != null && kindList.size() > 0) {
				holder.tv.setText(kindList.get(position).getName());
				holder.tv.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Choosing a kind clears every row's chosen-value flag before the rows are
						// rebuilt for that kind.
						categoryIndex = position;
						isSelect = true;
						if(isSelectValue!=null&&isSelectValue.length>0){
							for(int i =0;i<isSelectValue.length;i++){
								isSelectValue[i]=false;
							}
						}
						kindid = kindList.get(position).getId();
						kindname = kindList.get(position).getName();
						// Position 0 uses the filters of the kind loaded from the server
						// (currentFilterList); any other position uses that kind's own filter
						// list, and a kind without filters hides the row area.
						if (categoryIndex > 0) {
							ArrayList<SelectInfo.FilterBean> tempFilter=kindList.get(position).getFilter();
							if(tempFilter!=null&&tempFilter.size()>0){
							category_img.setImageDrawable(upDrawable);
							addChildView(tempFilter);
							}else{
								add_layout.setVisibility(View.GONE);
							}
						} else {
							if(currentFilterList!=null&&currentFilterList.size()>0){
								category_img.setImageDrawable(upDrawable);
								addChildView(currentFilterList);
							}else{
								add_layout.setVisibility(View.GONE);
							}
						}
						
						CategoryAdapter.this.notifyDataSetChanged();
					}
				});

				// The cell at categoryIndex is drawn selected; -1 leaves every cell unselected.
				if (categoryIndex == position) {
					holder.tv.setBackgroundDrawable(resources.getDrawable(R.drawable.filter_category_bg));
					holder.tv.setTextColor(resources.getColor(R.color.white_color));
				} else {
					holder.tv.setBackgroundDrawable(resources.getDrawable(R.drawable.filter_category_bg1));
					holder.tv.setTextColor(resources.getColor(R.color.value_color));
				}
			} else {
				holder.tv.setText("快乐的小测试！" + position);
			}

			return convertView;
		}
	}

	public class ChildAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private Context context;
		private int index;
		public ChildAdapter(Context context,int index) {
			this.index=index;
			this.context = context;
			mInflater = LayoutInflater.from(this.context);
		}

		@Override
		public int getCount() {
			// Reads the value list for this adapter's row from valueLists, so addChildView must
			// have filled that index first.
			return valueLists.get(index) != null && valueLists.get(index).size() > 0 ?  valueLists.get(index).size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return valueLists.get(index) != null && valueLists.get(index).size() > 0 ?  valueLists.get(index).get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			KindViewHolder holder;
			if (convertView == null) {
				holder = new KindViewHolder();
				convertView = mInflater.inflate(R.layout.filter_kind_layout, null);
				holder.tv = (TextView) convertView.findViewById(R.id.parent_name);
				convertView.setTag(holder);
			} else {
				holder = (KindViewHolder) convertView.getTag();
			}
			if (valueLists.get(index) != null && valueLists.get(index).size() > 0) {
				holder.tv.setText(valueLists.get(index).get(position).getValue());
				holder.tv.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// A new map is built on each tap and added only if no stored entry has the
						// same filter name.
						maps=new HashMap<String, String>();
						maps.put("name", mFilterList.get(index).getName());
						maps.put("value", valueLists.get(index).get(position).getValue());
						isAdd=true;
						if(para!=null && para.size()>0){
							for(int i=0;i<para.size();i++){
								if(para.get(i).get("name").equals(maps.get("name"))){
									isAdd=false;
									break;
								}
							}
						}
						if(isAdd){
							para.add(maps);
						}
						// This must be set before isShowTV, which reads valuePositions to pick the
						// label text. valuePosition is shared by all filter rows and holds the last
						// value tapped in any of them; valuePositions keeps one per row.
						valuePosition=position;
						valuePositions[index]=position;
						isSelectValue[index] = true;
						isShowTV(true,index);
						tv_icons[index].setImageDrawable(upDrawable);
					}
				});
			}else{
				holder.tv.setText("快乐的小测试欧耶！"+position);
			}
			return convertView;
		}

	}

	private static class CategoryViewHolder {
		TextView tv;
	}
	private static class KindViewHolder {
		TextView tv;
	}
	private static class BrandViewHolder {
		TextView layout;
		NetworkImageView icon;
	}
	
	/**
	 * Returns the screen to its loaded state: kind restored to the one passed in, brand choice
	 * cleared, and for types other than 3 the car brand and model cleared and hidden.
	 */
	public void reset() {
		kindid=fixedKindid;
		kindname=fixedKindname;
		
		isChecked = false;
		// Points brandList back at the list held by selectInfo, or null if nothing has loaded.
		brandList = selectInfo != null && selectInfo.getBrand() != null ? selectInfo.getBrand().getList() : null;
		brandAdapter.notifyDataSetChanged();//更新品牌
		partBrand = "";// 品牌
		if (brandList == null || brandList.size() <= 0) {
			brand_gv.setVisibility(View.GONE);
		}
		
		if(type!=3){
			car_id = "";
			car_name = "";
			car_brand_value.setText("");
			car_brand_value.setVisibility(View.GONE);
			three_type_value.setText(" ");
			three_type_line.setVisibility(View.GONE);
			three_type.setVisibility(View.GONE);
		}
		
		// Types 1 and 2 rebuild the kind grid with position 0 selected; kindid was restored first,
		// so the prepended entry is the original kind. Other types collapse the category area.
		if(type==1||type==2){
			categoryIndex=0;
			if(selectInfo!=null){
				updateKind();
			}
			}else{
				isSelect=false;
				category_gv.setVisibility(View.GONE);
				add_layout.setVisibility(View.GONE);
				category_img.setImageDrawable(downDrawable);
			}
	}

	class MyClickListener implements View.OnClickListener {

		@Override
		@SuppressWarnings("deprecation")
		public void onClick(View v) {
			switch (v.getId()) {
			// Brand, car brand and category all open the same picker with request code 100;
			// kind_type 0, 1 or 2 tells onActivityResult which branch to take.
			case R.id.brand:
				Intent i1 = new Intent(ScreenActivity.this, ScreenCommendOrAllActivity.class);
				i1.putExtra("kindid", kindid);
				i1.putExtra("type", type);
				i1.putExtra("kind_type", 0);
				startActivityForResult(i1, 100);
				break;
			case R.id.car_brand:
				Intent i2 = new Intent(ScreenActivity.this, ScreenCommendOrAllActivity.class);
				i2.putExtra("kindid", kindid);
				i2.putExtra("type", type);
				i2.putExtra("kind_type", 1);
				startActivityForResult(i2, 100);
				break;
			case R.id.category:
				// The header toggles: when the kind grid is in use it collapses and deselects
				// everything, and only otherwise opens the category picker.
				if(isSelect){
					isSelect=false;
					categoryIndex=-1;
					category_img.setImageDrawable(downDrawable);
					add_layout.setVisibility(View.GONE);
					categoryAdapter.notifyDataSetChanged();
				}else{
				Intent i3 = new Intent(ScreenActivity.this, ScreenCommendOrAllActivity.class);
				i3.putExtra("kindid", kindid);
				i3.putExtra("type", type);
				i3.putExtra("kind_type", 2);
				startActivityForResult(i3, 100);
				}
				break;
			case R.id.three_type:
				Intent i4 = new Intent(ScreenActivity.this, ScreenCarTypeActivity.class);
				i4.putExtra("car_id", car_id);
				i4.putExtra("car_name", car_name);
				startActivityForResult(i4, 200);
				break;
			case R.id.yes:
				Intent back_data = new Intent();
				// Null or empty values are sent as "", and the brand and car fields are trimmed.
				back_data.putExtra("brand", TextUtils.isEmpty(partBrand) ? "" : partBrand.trim());
				back_data.putExtra("carbrand", TextUtils.isEmpty(car_brand_value.getText()) ? ""
						: car_brand_value.getText().toString().trim());
				back_data.putExtra("carseries", TextUtils.isEmpty(carseries) ? "" : carseries.trim());
				back_data.putExtra("carout", TextUtils.isEmpty(carout) ? "" : carout.trim());
				back_data.putExtra("caryear", TextUtils.isEmpty(caryear) ? "" : caryear.trim());

				back_data.putExtra("kindid", TextUtils.isEmpty(kindid) ? "" : kindid);
				back_data.putExtra("kindname", TextUtils.isEmpty(kindname) ? "" : kindname);
				// para is null if no filter rows were ever built.
				back_data.putExtra("para", para);
				ScreenActivity.this.setResult(RESULT_OK, back_data);
				ScreenActivity.this.finish();
				break;
			case R.id.no:
				if(para!=null&&para.size()>0){
					para.clear();
				}
				reset();
				break;
			}

		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 100) {
			if (resultCode == RESULT_OK) {
				String id = data.getStringExtra("id");
				String name = data.getStringExtra("name");
				String pic = data.getStringExtra("pic");

				// kind_type defaults to 0, so a reply without it is handled as a brand.
				kindType = data.getIntExtra("kind_type", 0);
				if (kindType == 0) {// 品牌
					partBrand = name;
					SimpleBean sb = new SimpleBean();
					sb.setId(id);
					sb.setName(name);
					sb.setPic(pic);
					isChecked = true;
					if(brandList==null) {
						brandList=new ArrayList<SimpleBean>();
					} 
					// Whether the brand is already listed is decided by SimpleBean's equals; a
					// listed brand leaves the list unchanged apart from partBrand and isChecked.
					if(!brandList.contains(sb)){
						// New brands go to index 0; a list of six or more adds one and drops the
						// last, so six entries stay at six.
						if(brandList.size()<6){
							brandList.add(0, sb);
						}else{
							brandList.add(0, sb);
							brandList.remove(brandList.size()-1);
						}
						
						brand_gv.setVisibility(View.VISIBLE);
						brandAdapter.notifyDataSetChanged();
					}
				}
				if (kindType == 1) {// 车品牌
					car_id = id;
					car_name = name;
					car_brand_value.setVisibility(View.VISIBLE);
					car_brand_value.setText(name);
					three_type_line.setVisibility(View.VISIBLE);
					three_type.setVisibility(View.VISIBLE);
					// Picking a different car brand clears series, model and year, since they
					// belonged to the old brand.
					if (!name.equals(carbrand)) {// 重新选择了新的品牌
						carbrand = name;// 更新三个字段
						carseries = "";
						carout = "";
						caryear = "";
						three_type_value.setText(" ");
					}
				}
				if (kindType == 2) {// 类别
					kindid = id;
					kindname = name;
					// A new kind is selected at position 0 and reloaded, so updateKind prepends it
					// and rebuilds its filter rows.
					categoryIndex = 0;
					loadData();
				}

			}
		}else if(requestCode==200){
		if(resultCode==RESULT_OK){
			carseries=data.getStringExtra("name1");
			carout=data.getStringExtra("name2");
			caryear=data.getStringExtra("name3");
			// Null values become "" so that the joined text never contains "null".
			if(TextUtils.isEmpty(carseries)){
				carseries="";
			}
			if(TextUtils.isEmpty(carout)){
				carout="";
			}
			if(TextUtils.isEmpty(caryear)){
				caryear="";
			}
			// Only the ends are trimmed: series "X", an empty model and year "Y" give "X  Y".
			String tempStr=carseries + " " + carout + " " + caryear;
			three_type_value.setText(tempStr.trim());

		}
		}

	}

	class MessageHandler extends Handler {
		public static final int SCREEN_REQUEST = 100;

		public MessageHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			// Replies are told apart by arg2; arg1 equal to 1 means the request succeeded and obj
			// holds the JSON text.
			switch (msg.arg2) {
			case SCREEN_REQUEST:
				if (ProgressDialogs.isShowings()) {
					ProgressDialogs.clones();
				}
				if (msg.arg1 == 1) {
					try {
						JSONObject jsonObject = new JSONObject(msg.obj.toString());
						int status = jsonObject.getInt("status");
						// A status of 0 is reported as a connection problem and leaves the screen
						// unchanged.
						if (status == 0) {
							Toast.makeText(ScreenActivity.this, R.string.no_internet, Toast.LENGTH_LONG)
									.show();
						} else {
							JSONObject json = jsonObject.getJSONObject("data");
							Log.e("", "data:" + json);
							Gson gson = new Gson();
							try {
								if (!TextUtils.isEmpty(json.toString())) {
									// If Gson fails, selectInfo keeps its previous value and
									// updateData below redraws from it.
									selectInfo = gson.fromJson(json.toString(), SelectInfo.class);
								}
							} catch (Exception e) {
								if (ScreenActivity.this != null) {
									Toast.makeText(ScreenActivity.this, "服务器数据维护中！", Toast.LENGTH_SHORT)
											.show();
								}
							}
							updateData();

						}
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(ScreenActivity.this, R.string.no_internet, Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(ScreenActivity.this, R.string.no_internet, Toast.LENGTH_LONG).show();
				}
				break;

			}

		}
	}

}
