/*
 * Shows a paged list of market goods for a chosen city and district, and an area picker for
 * choosing that city and district. On each resume, onResume takes city and area from a saved
 * "city,area" string or from the default address JSON, and loads page 1 of the list. If it finds
 * neither, it opens the picker, which fetches cities and then districts. Network replies come back
 * through MessageHandler on the main thread, tagged in arg2 (100 list, 300 cities, 400 districts),
 * with arg1 == 1 for success. The fields page, num, city, area, key, marketUser and cat_status are
 * shared between the scroll paging, the reply handler and the tab routing.
 */
package com.ralrarix.app;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrarix.app.adapter.CattlePenAdapter;
import com.ralrarix.app.bean.Goods;
import com.ralrarix.app.bean.ProvinceCity;
import com.ralrarix.app.dao.manage.MainManager;
import com.ralrarix.app.dao.manage.ShoppingCartSupport;
import com.ralrarix.app.dao.manage.UserInfoManager;
import com.ralrarix.app.other.ProgressDialogs;
import com.ralrarix.app.util.ConnUtil;
import com.ralrarix.app.util.Const;
import com.ralrarix.app.util.StringUtil;
import com.ralrarix.app.view.BindingPhoneDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CattlePenActivity extends FragmentActivity {
	private ListView goodslist;
	private TextView shopcat_count,title_text;
	public ImageView shopcar;
	private LinearLayout shopping_cart_layout,layoutlist_null,root_layout,tab1,tab2,tab3,title_layout,niulan_layout;
	private ShoppingCartSupport cartsupport;
	private Context context;
	private MessageHandler messageHandler;
	private CattlePenAdapter adapter;
	private ArrayList<Goods> list_gd;
	private TextView list_foot_more;
	private ProgressBar list_foot_progress;
	private View list_footer;
	/**
	 * Last page requested. It is advanced before each request and rolled back by the handler when
	 * that request fails.
	 */
	private int page = 1;
	/**
	 * num is the total item count reported by the server and stops paging once reached. marketUser
	 * and cat_status come from the last list reply and choose where the tabs go.
	 */
	private int num = 0,cartnum,marketUser=0,cat_status;
	private String uid,uindex,key;
	private TextView address_text;
	private String submit;
	private View area_layout;
	
	private ArrayList<ProvinceCity> provinceCityList = new ArrayList<ProvinceCity>();
	private ArrayList<ProvinceCity> provinceCityList2 = new ArrayList<ProvinceCity>();
	private LinearLayout layout1,layout2;
	private ScrollView scrollView;
	private ImageView delete;
	private TextView confim;
	private GridView gv1,gv2;
	private MyAdapter1 myAdapter1;
	private MyAdapter2 myAdapter2;
	/**
	 * Default province. The confirm button resets province to this value, while a parsed default
	 * address may replace it.
	 */
	private String province = "浙江省";
	private String city,area;
	/**
	 * -1 means no city (clickPosition) or district (clickPosition2) is selected. The confirm
	 * button acts only once clickPosition2 is not -1.
	 */
	private int clickPosition = -1;
	private int clickPosition2 = -1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cattle_pen_activity);
		// On API 19 and above, adds top padding equal to the status bar height reported by
		// ConnUtil.
		if (Build.VERSION.SDK_INT >= 19) {
			LinearLayout root_layout = (LinearLayout)findViewById(R.id.root_layout);
			root_layout.setPadding(0, ConnUtil.getStatusHeight(this), 0, 0);
		}
		context = CattlePenActivity.this;
		// The handler is bound to the main looper, so handleMessage can update views directly when
		// replies arrive.
		Looper looper = Looper.getMainLooper();
		messageHandler = new MessageHandler(looper);
		goodslist=(ListView)findViewById(R.id.goodslist);
		shopcat_count=(TextView)findViewById(R.id.shopcat_count);
		shopcar=(ImageView)findViewById(R.id.shopcar);
		shopping_cart_layout=(LinearLayout)findViewById(R.id.shopping_cart_layout);
		cartsupport=new ShoppingCartSupport(context);
		layoutlist_null=(LinearLayout)findViewById(R.id.layoutlist_null);
		root_layout=(LinearLayout)findViewById(R.id.root_layout);
		tab1 = (LinearLayout)findViewById(R.id.tab1);
		tab2 = (LinearLayout)findViewById(R.id.tab2);
		tab3 = (LinearLayout)findViewById(R.id.tab3);
		address_text = (TextView)findViewById(R.id.address_text);
		title_layout = (LinearLayout)findViewById(R.id.title_layout);
		title_text = (TextView)findViewById(R.id.title_text);
		
		list_gd=new ArrayList<Goods>();
		// One footer view is inflated here and reused. The handler removes it after each
		// successful load, and onScroll adds it back.
		list_footer = this.getLayoutInflater().inflate(R.layout.search_list_foot, null);
		list_foot_more = (TextView)list_footer.findViewById(R.id.list_foot_more);
		list_foot_progress = (ProgressBar)list_footer.findViewById(R.id.list_foot_progress);
		
		area_layout = findViewById(R.id.area_layout);
		niulan_layout = (LinearLayout)findViewById(R.id.niulan_layout);
		adapter = new CattlePenAdapter(context, list_gd,0);
		goodslist.addFooterView(list_footer);
		goodslist.setAdapter(adapter);
		
		goodslist.setOnItemClickListener(new OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Tapping the footer gives a null item, so the check keeps footer taps from
				// opening the detail screen.
				Goods dg=(Goods) parent.getItemAtPosition(position);
				if(dg!=null){
					Intent intent = new Intent(context,GoodsDetilsActivity.class);
					intent.putExtra("goodsid", dg.getId());
					intent.putExtra("isCattlePen", true);
					startActivity(intent);
				}
			}
		});
		goodslist.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Loads the next page only when the last row is visible, the footer text does not
				// contain the in-progress word, and fewer items are held than num. For example,
				// with num 25 and 20 items loaded, page 1 becomes 2 and that page is requested.
				if(view.getLastVisiblePosition() == view.getCount() - 1
						&& !list_foot_more.getText().toString().contains("加载中")
						&& list_gd.size() != num) {
					list_foot_more.setText(R.string.search_list_foot_0);
					list_foot_progress.setVisibility(View.VISIBLE);
					loadNiulanData(++page);
				}
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Adds the footer back once the rows overflow the visible area, after the handler
				// took it off.
				if(totalItemCount > visibleItemCount){
					if (goodslist.getFooterViewsCount() == 0) {
						goodslist.addFooterView(list_footer);
					}
				}
			}
		});
		
		shopping_cart_layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,ShoppingCartActivity.class);
				// Request code 200 is matched in onActivityResult, which reads the cart count the
				// cart screen returns.
				startActivityForResult(intent, 200);
			}
		});
		initAreaView();
	}
	/**
	 * Runs on every return to this screen, so a stored area picked elsewhere takes effect here
	 * without reopening the activity.
	 */
	public void onResume(){
		super.onResume();
		MobclickAgent.onResume(context);
		setShoppingcount();
		root_layout.setBackgroundColor(getResources().getColor(R.color.goods_detils_bg));
		uid = UserInfoManager.getInstance(context).getUserid();
		uindex = MainManager.getInstance(context).getPushindex();
		String addressStr = UserInfoManager.getInstance(context).getDefaultAddressId();
		String areaStr = UserInfoManager.getInstance(context).getNiulanArea();
		// The logged-out path uses only the saved area. The logged-in path also falls back to the
		// default address before opening the area picker.
		if(!UserInfoManager.getInstance(context).getbLogin()){
			if(!areaStr.equals("")){
				// The saved value is written by the confirm button as city + "," + area, so "A,B"
				// gives city A and area B.
				String[] tempStr = areaStr.split(",");
				city = tempStr[0];
				area = tempStr[1];
				title_text.setText(area);
				page = 1;
				loadNiulanData(page);
			}else{
				loadAreaData();
			}
		}else{
			if(!areaStr.equals("")){
				String[] tempStr = areaStr.split(",");
				city = tempStr[0];
				area = tempStr[1];
				title_text.setText(area);
				page = 1;
				loadNiulanData(page);
			}else if(!addressStr.equals("")){
				String address = UserInfoManager.getInstance(context).getDefaultAddressObj();
				try {
					// Spaces are stripped from the stored address before it is parsed.
					JSONObject obj = new JSONObject(address.replace(" ", ""));
					Log.e("", "obj:" + obj.toString());
					province = obj.optString("provName");
					city = obj.optString("cityName");
					area = obj.optString("areaName");
					if(!TextUtils.isEmpty(area)){
						title_text.setText(area);
					}else if(province.length() >= 9){
						String temp = province;
						// Falls back to cutting provName into three fixed 3-character pieces. For
						// example, a 9-character value gives characters 0–2, 3–5 and 6–8. A value
						// shorter than 9 characters skips this split and keeps the parsed names.
						province = temp.substring(0, 3);
						city = temp.substring(3, 6);
						area = temp.substring(6, 9);
						title_text.setText(area);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Runs even when parsing failed, so the request then uses the province, city and
				// area held before.
				page = 1;
				loadNiulanData(page);
			}else{
				loadAreaData();
			}
		}
	}
	//加载数据
	public void loadNiulanData(int page){
		area_layout.setVisibility(View.GONE);
		niulan_layout.setVisibility(View.VISIBLE);
		// The reply is tagged 100. key stays null until a search result sets it, and page is the
		// value passed in, not necessarily the field.
		ConnUtil.searchMarketList(uid, uindex, province, city, area, key, page, messageHandler, 100);
	}
	public void loadAreaData(){
		// Fetches only when the city list is empty. The title click clears that list first to
		// force a fresh fetch.
		if(provinceCityList == null || provinceCityList.size() <= 0){
			niulan_layout.setVisibility(View.GONE);
			area_layout.setVisibility(View.VISIBLE);
			if (!ProgressDialogs.isShow()) {
				ProgressDialogs.commonDialog(CattlePenActivity.this);
			}
			// Asks for level-2 entries under a fixed parent id. The reply is tagged 300 and fills
			// provinceCityList.
			ConnUtil.getCityList(uindex, 2, "12596", 300, messageHandler);
		}
	}
	//初始化地区
	public void initAreaView(){
		layout1 = (LinearLayout)findViewById(R.id.layout1);
		layout2 = (LinearLayout)findViewById(R.id.layout2);
		scrollView = (ScrollView)findViewById(R.id.scrollView);
		delete = (ImageView)findViewById(R.id.delete);
		confim = (TextView)findViewById(R.id.confim);
		gv1 = (GridView)findViewById(R.id.gv1);
		gv2 = (GridView)findViewById(R.id.gv2);

		myAdapter1 = new MyAdapter1(context);
		myAdapter2 = new MyAdapter2(context);
		gv1.setAdapter(myAdapter1);
		gv2.setAdapter(myAdapter2);
		
		// One listener class serves every clickable view here and picks its action from the view
		// id.
		title_layout.setOnClickListener(new onAllClickListener());
		delete.setOnClickListener(new onAllClickListener());
		confim.setOnClickListener(new onAllClickListener());
		tab1.setOnClickListener(new onAllClickListener());
		tab2.setOnClickListener(new onAllClickListener());
		tab3.setOnClickListener(new onAllClickListener());
	}
	/**
	 * When logged in, takes the badge count from the cartnum field, which is set by list replies
	 * and the cart screen result. When logged out, it counts the local cart.
	 */
	public void setShoppingcount(){
		if(UserInfoManager.getInstance(context).getbLogin()){
			if(cartnum > 0){
				shopcat_count.setText(StringUtil.setShopCartCount(cartnum + ""));
				shopcat_count.setVisibility(View.VISIBLE);
			}else{
				shopcat_count.setVisibility(View.GONE);
			}
		}else{
			if(cartsupport.getAllShoppingCartCount()>0){
				shopcat_count.setText(StringUtil.setShopCartCount(cartsupport.getAllShoppingCartCount()+""));
				shopcat_count.setVisibility(View.VISIBLE);
			}else{
				shopcat_count.setVisibility(View.GONE);
			}
		}
	}
	//设置底部购物车数量
	public void setShoppingCount(){
		if(UserInfoManager.getInstance(context).getbLogin()){
			if(MainManager.getInstance(context).getCartnum()>0){
				shopcat_count.setText(StringUtil.setShopCartCount(MainManager.getInstance(context).getCartnum()+""));
				shopcat_count.setVisibility(View.VISIBLE);
			}else{
				shopcat_count.setVisibility(View.GONE);
			}
		}else{
			if(cartsupport.getAllShoppingCartCount()>0){
				shopcat_count.setText(StringUtil.setShopCartCount(cartsupport.getAllShoppingCartCount()+""));
				shopcat_count.setVisibility(View.VISIBLE);
			}else{
				shopcat_count.setVisibility(View.GONE);
			}
		}
	}
	/**
	 * Holds the cell's TextView so recycled grid cells in both area adapters skip findViewById.
	 */
	private static class CategoryViewHolder {
		TextView tv;
	}

	class MessageHandler extends Handler {
		public MessageHandler(Looper looper) {
			super(looper);
		}
		public void handleMessage(Message msg) {
			// Any reply closes the progress dialog first, whichever request it answers.
			if (ProgressDialogs.isShow()) {
				ProgressDialogs.clones();
			}
			if(msg.arg2 == 100){
				list_foot_progress.setVisibility(View.GONE);
				list_foot_more.setText(R.string.search_list_foot_1);
				// arg1 == 1 marks a delivered response. Any other value is handled as a network
				// failure in the else branch.
				if(msg.arg1 == 1){
					try {
						JSONObject mJSONObject=new JSONObject(msg.obj.toString());
						if(mJSONObject.optInt("status")==1){
							JSONObject data=mJSONObject.getJSONObject("data");
							Log.e("", "data:" + data);
							// getInt throws when num, marketUser, status or submit is missing,
							// which sends the reply to the catch block and its page rollback.
							num = data.getInt("num");
							cartnum = data.optInt("cartnum");
							setShoppingcount();
							marketUser = data.getInt("marketUser");
							cat_status = data.getInt("status");
							submit = data.getString("submit");
							// Page 1 replaces the list, while later pages append to it.
							if(page==1&&list_gd!=null && list_gd.size()>0){
								list_gd.clear();
							}
							JSONArray list=data.getJSONArray("list");
							for(int i=0;i<list.length();i++){
								JSONObject obj=list.getJSONObject(i);
								Goods gd=new Goods();
								gd.setId(obj.optString("id"));
								gd.setName(obj.optString("name"));
								gd.setPrice(obj.optString("price"));
								gd.setPic(obj.optString("pic"));
								gd.setNum(obj.optInt("num"));
								gd.setStockNum(obj.optInt("stockNum"));
								gd.setAutocode(obj.optString("autocode"));
								gd.setAddress(obj.optString("address"));
								list_gd.add(gd);
							}
							adapter.notifyDataSetChanged();
							// Shows the end-of-list text with the running total (for example
							// "共计25条"), then hides the footer text once every item is loaded.
							if(list_gd.size() >= num){
								list_foot_more.setText(getResources().getString(R.string.search_list_foot_2)+"\n共计"+list_gd.size()+"条");
								list_foot_more.setVisibility(View.GONE);
							}
							// A zero total swaps the list for the empty layout. Otherwise the
							// server's info text, when present, goes into the address line.
							if(num==0){
								goodslist.setVisibility(View.GONE);
								layoutlist_null.setVisibility(View.VISIBLE);
							}else{
								if(!data.optString("info").equals("")){
									address_text.setText(data.optString("info"));
								}
								goodslist.setVisibility(View.VISIBLE);
								layoutlist_null.setVisibility(View.GONE);
							}
							// Removed after each successful load. onScroll adds it back when the
							// content is taller than the screen, so a short list shows no footer.
							goodslist.removeFooterView(list_footer);
						}else{
							// Steps page back so the next scroll retries the same page. Page 1
							// never drops below 1.
							if(page > 1) page--;
							Toast.makeText(context, "网络连接失败，请重试！", Toast.LENGTH_LONG).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						if(page > 1) page--;
						Toast.makeText(context, "网络连接失败，请重试！", Toast.LENGTH_LONG).show();
					}
				}else{
					if(page > 1) page--;
					Toast.makeText(context, "网络连接失败，请重试！", Toast.LENGTH_LONG).show();
				}
			}
			if(msg.arg2 == 300){
				if(msg.arg1 == 1){
					try {
						JSONObject jsonObject = new JSONObject(msg.obj.toString());
						Log.e("jsonObject", jsonObject.toString());
						int status = jsonObject.getInt("status");
						if(status == 0){
							Toast.makeText(context, R.string.error_msg_pro, Toast.LENGTH_LONG).show();
						}else{
							JSONObject json = jsonObject.getJSONObject("data");
							Log.e("", "data:" + json);

							JSONArray list = json.optJSONArray("info");
							if(list != null && list.length() != 0){
								// The old city list is replaced only when the reply holds at least
								// one entry, so an empty reply keeps the previous grid.
								provinceCityList.clear();
								for (int i = 0; i < list.length(); i++) {
									JSONObject cityObj = list.optJSONObject(i);
									ProvinceCity pc = new ProvinceCity();
									pc.setId(cityObj.optString("id"));
									pc.setName(cityObj.optString("name"));
									provinceCityList.add(pc);
								}
								myAdapter1.notifyDataSetChanged();
								layout1.setVisibility(View.VISIBLE);
							}
						}
					}catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(context, R.string.error_msg_pro, Toast.LENGTH_SHORT).show();
					}
				}else{
					Toast.makeText(context, R.string.error_msg_pro, Toast.LENGTH_SHORT).show();
				}
			}
			if(msg.arg2 == 400){
				if(msg.arg1 == 1){
					try {
						JSONObject jsonObject = new JSONObject(msg.obj.toString());
						Log.e("jsonObject", jsonObject.toString());
						int status = jsonObject.getInt("status");
						if(status == 0){
							Toast.makeText(context, R.string.error_msg_pro, Toast.LENGTH_LONG).show();
						}else{
							JSONObject json = jsonObject.getJSONObject("data");
							Log.e("", "data:" + json);
							JSONArray list = json.optJSONArray("info");
							// Districts are cleared and the grid is refreshed before the new list
							// is parsed, so a city with no districts shows an empty grid rather
							// than the previous city's districts.
							provinceCityList2.clear();
							myAdapter2.notifyDataSetChanged();
							if(list != null && list.length() != 0){
								for (int i = 0; i < list.length(); i++) {
									JSONObject cityObj = list.optJSONObject(i);
									ProvinceCity pc = new ProvinceCity();
									pc.setId(cityObj.optString("id"));
									pc.setName(cityObj.optString("name"));
									provinceCityList2.add(pc);
								}
								layout2.setVisibility(View.VISIBLE);
								myAdapter2.notifyDataSetChanged();
								// Posting lets the grid lay out its new rows before the scroll
								// view jumps to the bottom where they appear.
								scrollView.post(new Runnable() {
									@Override
									public void run() {
										scrollView.fullScroll(ScrollView.FOCUS_DOWN);
									}
								});
							}
						}
					}catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(context, R.string.error_msg_pro, Toast.LENGTH_SHORT).show();
					}
				}else{
					Toast.makeText(context, R.string.error_msg_pro, Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
	public class MyAdapter1 extends BaseAdapter{
		private LayoutInflater mInflater;
		private Context context; 

		public MyAdapter1(Context context) 
		{ 
			this.context = context; 
			mInflater = LayoutInflater.from(this.context); 
		} 
		@Override 
		public int getCount() { 
			// Reads the activity's list directly, so clearing or refilling it shows after the next
			// notifyDataSetChanged.
			return (provinceCityList != null && provinceCityList.size() > 0) ? provinceCityList.size() : 0; 
		} 
		@Override 
		public Object getItem(int position) { 
			return (provinceCityList != null && provinceCityList.size() > 0) ? provinceCityList.get(position) : null; 
		} 
		@Override 
		public long getItemId(int position) { 
			return position; 
		} 
		@Override 
		public View getView(final int position, View convertView, ViewGroup parent) 
		{
			CategoryViewHolder holder;
			if (convertView == null) {
				holder = new CategoryViewHolder();
				convertView = mInflater.inflate(R.layout.areacodelayout, null);
				holder.tv = (TextView) convertView.findViewById(R.id.tv);
				convertView.setTag(holder);
			} else {
				holder = (CategoryViewHolder) convertView.getTag();
			}

			if (provinceCityList != null && provinceCityList.size() > 0) {
				holder.tv.setText(StringUtil.ToDBC(provinceCityList.get(position).getName()));
				// A new listener is set on each bind and captures the final position, so recycled
				// cells act on their current row.
				holder.tv.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Selecting a city clears any district choice, redraws the highlight and
						// requests that city's level-3 entries, whose reply is tagged 400.
						city = provinceCityList.get(position).getName();
						clickPosition = position;
						clickPosition2 = -1;
						confim.setBackgroundDrawable(getResources().getDrawable(R.drawable.logbutton));
						myAdapter1.notifyDataSetChanged();
						if (!ProgressDialogs.isShow()) {
							ProgressDialogs.commonDialog(context);
						}
						ConnUtil.getCityList(uindex, 3,provinceCityList.get(position).getId(), 400, messageHandler);
					}
				});
				// Only the row matching clickPosition is drawn selected. All other rows are reset,
				// which matters because cells are recycled.
				if (clickPosition == position) {
					holder.tv.setBackgroundDrawable(getResources().getDrawable(R.drawable.areabg_pre));
					holder.tv.setTextColor(getResources().getColor(R.color.layout5));
				} else {
					holder.tv.setBackgroundDrawable(getResources().getDrawable(R.drawable.areabg));
					holder.tv.setTextColor(getResources().getColor(R.color.text_color1));
				}
			}
			return convertView; 
		} 
	}
	public class MyAdapter2 extends BaseAdapter{
		private LayoutInflater mInflater;
		private Context context; 

		public MyAdapter2(Context context) 
		{ 
			this.context = context; 
			mInflater = LayoutInflater.from(this.context); 
		} 
		@Override 
		public int getCount() { 
			return (provinceCityList2 != null && provinceCityList2.size() > 0) ? provinceCityList2.size() : 0; 
		} 
		@Override 
		public Object getItem(int position) { 
			return (provinceCityList2 != null && provinceCityList2.size() > 0) ? provinceCityList2.get(position) : null; 
		} 
		@Override 
		public long getItemId(int position) { 
			return position; 
		} 
		@Override 
		public View getView(final int position, View convertView, ViewGroup parent) 
		{
			CategoryViewHolder holder;
			if (convertView == null) {
				holder = new CategoryViewHolder();
				convertView = mInflater.inflate(R.layout.areacodelayout, null);
				holder.tv = (TextView) convertView.findViewById(R.id.tv);
				convertView.setTag(holder);
			} else {
				holder = (CategoryViewHolder) convertView.getTag();
			}

			if (provinceCityList2 != null && provinceCityList2.size() > 0) {
				holder.tv.setText(provinceCityList2.get(position).getName());
				holder.tv.setTag(provinceCityList2.get(position).getId());
				holder.tv.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Choosing a district records it and sets clickPosition2, which is what
						// lets the confirm button proceed.
						area = provinceCityList2.get(position).getName();
						clickPosition2 = position;
						confim.setBackgroundDrawable(getResources().getDrawable(R.drawable.logbutton2));
						myAdapter2.notifyDataSetChanged();
					}
				});
				if (clickPosition2 == position) {
					holder.tv.setBackgroundDrawable(getResources().getDrawable(R.drawable.areabg_pre));
					holder.tv.setTextColor(getResources().getColor(R.color.layout5));
				} else {
					holder.tv.setBackgroundDrawable(getResources().getDrawable(R.drawable.areabg));
					holder.tv.setTextColor(getResources().getColor(R.color.text_color1));
				}
			}
			return convertView;  
		} 
	}

	class onAllClickListener implements OnClickListener {
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.search_title_goback:
				finish();
				break;
			// Routing: logged-out users go to login (300). marketUser 1 opens the user's own page.
			// cat_status 0 or 3 opens the application screen (100). Status 1 opens the audit state
			// screen. Any other status does nothing.
			case R.id.tab1:
				MobclickAgent.onEvent(CattlePenActivity.this, "oxer_mine");
				Intent intent1 = new Intent();
				if (UserInfoManager.getInstance(context).getbLogin()) {
					if(marketUser == 1){
						MobclickAgent.onEvent(context, "market_my");
						intent1 = new Intent(context, CattlePenMyActivity.class);
						startActivity(intent1);
					}else{
						if(cat_status == 0 || cat_status == 3){
							intent1 = new Intent(context, CattlePenApplyForActivity.class);
							startActivityForResult(intent1,100);
						}else if(cat_status == 1){
							intent1 = new Intent(context, CattlePenAuditStateActivity.class);
							intent1.putExtra("cat_status", cat_status);
							intent1.putExtra("submit", submit);
							startActivity(intent1);
						}
					}
				} else {
					intent1 = new Intent(context,LoginActivity.class);
					startActivityForResult(intent1, 300);
				}
				break;
			// Same routing as tab1, except marketUser 1 opens the send screen for result 100.
			case R.id.tab2:
				MobclickAgent.onEvent(CattlePenActivity.this, "oxer_add");
				Intent intent = new Intent();
				if (UserInfoManager.getInstance(context).getbLogin()) {
					if(marketUser == 1){
						intent = new Intent(context, CattlePenMyApplySendActivity.class);
						startActivityForResult(intent,100);
					}else{
						if(cat_status == 0 || cat_status == 3){
							intent = new Intent(context, CattlePenApplyForActivity.class);
							startActivityForResult(intent,100);
						}else if(cat_status == 1){
							intent = new Intent(context, CattlePenAuditStateActivity.class);
							intent.putExtra("cat_status", cat_status);
							intent.putExtra("submit", submit);
							startActivity(intent);
						}
					}
				} else {
					intent = new Intent(context,LoginActivity.class);
					startActivityForResult(intent, 300);
				}
				break;

			case R.id.tab3:
				// The search screen returns result code 100 with search_key, which
				// onActivityResult uses to restart the list from page 1.
				Intent intent2 = new Intent(context, SearchActivity.class);
				intent2.putExtra("isCattlePen", true);
				startActivityForResult(intent2, 100);
				break;
			// Clears both area lists and selections so loadAreaData passes its empty check and
			// fetches the cities again.
			case R.id.title_layout:
				delete.setVisibility(View.VISIBLE);
				provinceCityList.clear();
				provinceCityList2.clear();
				clickPosition = -1;
				clickPosition2 = -1;
				loadAreaData();
				break;
			case R.id.delete:
				// Closes the picker and shows the list again without changing the area.
				area_layout.setVisibility(View.GONE);
				niulan_layout.setVisibility(View.VISIBLE);
				break;
			case R.id.confim:
				// Acts only after a district is chosen. It saves "city,area" for onResume, resets
				// province to the default and reloads page 1.
				if(clickPosition2 != -1){
					page = 1;
					title_text.setText(area);
					UserInfoManager.getInstance(context).setNiulanArea(city + "," + area);
					province = "浙江省";
					loadNiulanData(page);
				}
				break;
			}

		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// When logged in, it stores the returned count, and the badge updates in the onResume that
		// follows. When logged out, it redraws the badge from the local cart now.
		if(requestCode == 200){
			if(UserInfoManager.getInstance(context).getbLogin()){
				if(data != null){
					cartnum = data.getIntExtra("count", 0);
				}
			}else{
				setShoppingcount();
			}
		}
		// Matches the search result. When data is null, key keeps its last value, and the list is
		// cleared and reloaded from page 1.
		if(requestCode == 100 && resultCode == 100){
			if(data != null){
				key = data.getStringExtra("search_key");
			}
			list_foot_more.setText(R.string.search_list_foot_0);
			list_foot_progress.setVisibility(View.VISIBLE);
			list_gd.clear();
			page = 1;
			adapter.notifyDataSetChanged();
			loadNiulanData(page);
		}
		// After a successful login, it reloads the list for the new user and then checks phone
		// binding.
		if(requestCode == 300 && resultCode == RESULT_OK){
			list_foot_more.setText(R.string.search_list_foot_0);
			list_foot_progress.setVisibility(View.VISIBLE);
			list_gd.clear();
			page = 1;
			adapter.notifyDataSetChanged();
			loadNiulanData(page);
			getBindingPhone();
		}
	}
	
	public void getBindingPhone() {
		// Returns at once when ConnUtil.getLoginType is false. Otherwise the dialog is shown only
		// when no bound phone is stored.
		if(!ConnUtil.getLoginType(this)){
			return;
		}
		if (UserInfoManager.getInstance(this).getBindPhone().equals("")) {
			BindingPhoneDialog bind = new BindingPhoneDialog(CattlePenActivity.this){
				// Leaving the dialog this way also closes this activity.
				public void exitdialog() {
					this.dismiss();
					CattlePenActivity.this.finish();
					super.exitdialog();
				}
				// Clears the "login" preferences, then writes a logged-out state and logintype,
				// and wipes the default address and the "cattlepenmyapply" preferences. It then
				// opens login with code 300, so a successful login returns through the 300 branch
				// of onActivityResult.
				public void anewLogin() {
					super.anewLogin();
					SharedPreferences shared = getSharedPreferences("login", 0);
					SharedPreferences.Editor editor = shared.edit();
					editor.clear();
					editor.putString("logintype", "blqp");
					editor.putBoolean("bLogin", false);
					editor.commit();
					UserInfoManager.getInstance(CattlePenActivity.this).setDefaultAddressId("");
					UserInfoManager.getInstance(CattlePenActivity.this).setDefaultAddressObj(null);
					setResult(RESULT_OK);
					Const.isActivity=1;
					SharedPreferences mSharedPreferences = getSharedPreferences("cattlepenmyapply", 0);
					SharedPreferences.Editor editors = mSharedPreferences.edit();
					editors.clear();
					editors.commit();
					this.dismiss();
					Intent intent = new Intent(CattlePenActivity.this.context, LoginActivity.class);
					startActivityForResult(intent, 300);
				}
			};
			bind.show();
		}
	}
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}
	public void onPause(){
		super.onPause();
		// Pairs with the MobclickAgent.onResume call so the analytics session closes when the
		// screen leaves the foreground.
		MobclickAgent.onPause(context);
	}
}
