/*
 * Shows a paged list of market goods matching a search key, fetched for a location through
 * ConnUtil.searchMarketList and delivered to a main-looper handler tagged 100. onCreate sets up
 * the list, footer and buttons. It then takes province, city and area from a saved area string or
 * from the default address, and requests page 1. Scrolling to the bottom requests the next page
 * until the loaded count reaches the server total. The handler appends parsed Goods to list_gd,
 * which the adapter shares, updates the cart badge, and steps page back on failure so the next
 * scroll retries that page.
 */
package com.ralrarix.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrarix.app.adapter.CattlePenAdapter;
import com.ralrarix.app.bean.Goods;
import com.ralrarix.app.dao.manage.MainManager;
import com.ralrarix.app.dao.manage.ShoppingCartSupport;
import com.ralrarix.app.dao.manage.UserInfoManager;
import com.ralrarix.app.other.ProgressDialogs;
import com.ralrarix.app.util.ConnUtil;
import com.ralrarix.app.util.StringUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 牛栏商品列表
 */
public class CattlePenListActivity extends TitleActivity {
	private Context context;
	private ListView goodslist;
	private String  key;
	private LinearLayout shopping_cart_layout;
	private TextView shopcat_count;
	private ShoppingCartSupport cartsupport;
	private ArrayList<Goods>list_gd;
	private CattlePenAdapter adapter;
	private Button cancel;
	public ImageView shopcar;
	private String uindex;
	/**
	 * Number of the last requested page, starting at 1. It is incremented before each next-page
	 * request and decremented after a failed one, but never below 1.
	 */
	private int page = 1;
	private View list_footer;
	private MessageHandler messageHandler;
	private TextView list_foot_more;
	private ProgressBar list_foot_progress;
	/**
	 * num is the server's total count of matching goods, compared with list_gd.size() to decide
	 * whether more pages remain. cartnum is the logged-in cart count, taken from the last response
	 * or from the cart screen's result.
	 */
	private int num = 0,cartnum;
	/**
	 * The province keeps this default unless the default-address branch in onCreate overwrites it.
	 */
	private String uid,area, city, province = "浙江省";
	private LinearLayout layoutlist_null; 
	private TextView title_text,null_btn1,null_btn2;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.goodslist);
		context = this;
		// Registered in MyApplication.listactivity here and removed again in onDestroy.
		MyApplication.listactivity.add(this);
		messageHandler = new MessageHandler(Looper.getMainLooper());
		key = getIntent().getStringExtra("search_key");
		goodslist = (ListView) findViewById(R.id.goodslist);
		shopcat_count = (TextView) findViewById(R.id.shopcat_count);
		shopping_cart_layout = (LinearLayout) findViewById(R.id.shopping_cart_layout);
		cartsupport = new ShoppingCartSupport(context);
		cancel  =  (Button) findViewById(R.id.cancel);
		shopcar=(ImageView) findViewById(R.id.shopcat);
		layoutlist_null = (LinearLayout) findViewById(R.id.layoutlist_null);
		title_text = (TextView) findViewById(R.id.title_text);
		null_btn1  = (TextView) findViewById(R.id.null_btn1);
		null_btn2  = (TextView) findViewById(R.id.null_btn2);
		list_gd = new ArrayList<Goods>();
		list_footer=getLayoutInflater().inflate(R.layout.list_bottom, null);
		list_foot_more = (TextView)list_footer.findViewById(R.id.list_foot_more);
		list_foot_progress = (ProgressBar)list_footer.findViewById(R.id.list_foot_progress);
		// The adapter holds the same list_gd instance, so rows appended by the handler appear
		// after notifyDataSetChanged.
		adapter = new CattlePenAdapter(context, list_gd, 1);
		// Adding the footer before setAdapter keeps it working on platform versions that reject
		// footers added after an adapter is set.
		goodslist.addFooterView(list_footer);
		goodslist.setAdapter(adapter);
		
		goodslist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The footer row was added with no data object, so clicking it yields null and the
				// null check ignores it.
				Goods dg = (Goods) parent.getItemAtPosition(position);
				if (dg!= null) {
					Intent intent = new Intent(context, GoodsDetilsActivity.class);
					intent.putExtra("goodsid", dg.getId());
					intent.putExtra("isCattlePen", true);
					startActivity(intent);
				}
				
			}
		});
		goodslist.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// The count includes the footer, so this fires when a scroll-state change leaves
				// the footer, or the last row when the footer is removed, on screen.
				if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
					// While the footer reads as loading, a request is already pending, so no
					// second request is sent for the same page.
					if (!list_foot_more.getText().toString().contains("加载中")) {
						// With num 25 and 20 goods loaded, this requests page 2; once 25 are
						// loaded, no further request is made.
						if (list_gd.size() != num) {
							list_foot_more.setText(R.string.list_foot_loading);
							list_foot_progress.setVisibility(View.VISIBLE);
							loadNiulanData(++page);
						}
					}
				}

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// The handler removes the footer after every successful load. This puts it back
				// once the list is longer than the screen, so the bottom check can fire again.
				if (totalItemCount > visibleItemCount && goodslist.getFooterViewsCount() == 0) {
					goodslist.addFooterView(list_footer);
				}
				
			}
		});
		
		
		cancel.setOnClickListener(new View.OnClickListener() {
	
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		shopping_cart_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(context, ShoppingCartActivity.class);
				// Request code 200 is the one onActivityResult checks.
				startActivityForResult(intent, 200);
			}
		});
		
		null_btn1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent= new Intent(context, SearchActivity.class);
				intent.putExtra("isCattlePen", true);
				startActivity(intent);
				finish();
			}
		});
		null_btn2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent= new Intent(context, DemandActivity.class);
				startActivity(intent);
				finish();
			}
		});
		
		
		// The title starts as the search key; the address branch below may replace it with the
		// area name.
		title_text.setText(key);
		uid = UserInfoManager.getInstance(context).getUserid();
		uindex = MainManager.getInstance(context).getPushindex();
		
		String addressStr = UserInfoManager.getInstance(context)
		.getDefaultAddressId();
		String areaStr = UserInfoManager.getInstance(context)
		.getNiulanArea();
        //获取之前定位的数据 否则 如果有默认地址 则读取默认地址的 值  均无的话 直接能读取浙江的
        if (!areaStr.equals("")) {
			String[] tempStr = areaStr.split(",");
			city = tempStr[0];
			area = tempStr[1];
		} else if (!addressStr.equals("")) {
			String address = UserInfoManager.getInstance(context)
			.getDefaultAddressObj();
			try {
				// Spaces are stripped from the stored address JSON before parsing.
				JSONObject obj = new JSONObject(address.replace(" ", ""));
				province = obj.optString("provName");
				city = obj.optString("cityName");
				area = obj.optString("areaName");
				if (!TextUtils.isEmpty(area)) {
					title_text.setText(area);
				} else if (province.length() >= 9) {
					// With no areaName, provName is cut into three 3-character parts. A
					// 9-character "ABCDEFGHI" gives province "ABC", city "DEF" and area "GHI".
					// Shorter names leave the location as read.
					String temp = province;
					province = temp.substring(0, 3);
					city = temp.substring(3, 6);
					area = temp.substring(6, 9);
					title_text.setText(area);

				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
        
		// The first page is requested only after the location fields are settled, because the
		// request sends them.
		loadNiulanData(page);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		setShoppingcount();
	}
	/**
	 * When logged in, the badge uses cartnum from the last server reply or cart result. Otherwise
	 * it uses the local ShoppingCartSupport count, and it is hidden when the count is zero or
	 * less.
	 */
	public void setShoppingcount() {
		if (UserInfoManager.getInstance(context).getbLogin()) {
			if (cartnum> 0) {
				shopcat_count
						.setText(StringUtil.setShopCartCount(cartnum + ""));
				shopcat_count.setVisibility(View.VISIBLE);
			}else {
				shopcat_count.setVisibility(View.GONE);
			}
		} else {
			if (cartsupport.getAllShoppingCartCount() > 0) {
				shopcat_count.setText(StringUtil.setShopCartCount(cartsupport
						.getAllShoppingCartCount() + ""));
				shopcat_count.setVisibility(View.VISIBLE);
			} else {
				shopcat_count.setVisibility(View.GONE);
			}
		}
	}
	/**
	 * Same badge logic as setShoppingcount, except that the logged-in count is read from
	 * MainManager.getCartnum instead of cartnum.
	 */
	public void setShoppingCount() {
		if (UserInfoManager.getInstance(context).getbLogin()) {
			if (MainManager.getInstance(context).getCartnum() > 0) {
				shopcat_count
						.setText(StringUtil.setShopCartCount(MainManager
								.getInstance(context).getCartnum() + ""));
				shopcat_count.setVisibility(View.VISIBLE);
			}else {
				shopcat_count.setVisibility(View.GONE);
			}
		} else {
			if (cartsupport.getAllShoppingCartCount() > 0) {
				shopcat_count.setText(StringUtil.setShopCartCount(cartsupport
						.getAllShoppingCartCount() + ""));
				shopcat_count.setVisibility(View.VISIBLE);
			} else {
				shopcat_count.setVisibility(View.GONE);
			}
		}

	}
	
	public void loadNiulanData(int page){
		// The trailing 100 is the tag the handler checks in msg.arg2 to recognise this reply.
		ConnUtil.searchMarketList(uid, uindex, province, city, area, key, page,
				messageHandler, 100);
	}
	
	class MessageHandler extends Handler {
		public MessageHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			// Any visible progress dialog is closed before the reply is handled.
			if (ProgressDialogs.isShow()) {
				ProgressDialogs.clones();
			}
			// The footer spinner is hidden and its text reset on every tagged reply, so the
			// loading check in the scroll listener passes again.
			if (msg.arg2 == 100) {
				list_foot_progress.setVisibility(View.GONE);
				list_foot_more
						.setText(R.string.list_foot_more);
				// arg1 of 1 marks a delivered response; any other value takes the failure branch
				// at the end.
				if (msg.arg1 == 1) {
					try {
						JSONObject mJSONObject = new JSONObject(
								msg.obj.toString());
						int status = mJSONObject.optInt("status");
						if (status == 1) {
							JSONObject data = mJSONObject.getJSONObject("data");
							Log.e("", "data:"+data);
							// getInt and the later getJSONArray throw when the key is missing,
							// which takes the catch branch and rolls page back.
							num = data.getInt("num");
							cartnum = data.optInt("cartnum");
							setShoppingcount();
							JSONArray list = data.getJSONArray("list");
							for (int i = 0; i < list.length(); i++) {
								JSONObject obj = list.getJSONObject(i);
								Goods gd = new Goods();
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
							// Once every item is loaded, the footer text shows the end message
							// with the total. For example, 25 loaded gives "...共计25条", and the
							// footer text is then hidden.
							if (list_gd.size() >= num) {
								list_foot_more
										.setText(getResources().getString(
												R.string.list_foot_end)
												+ "\n共计"
												+ list_gd.size()
												+ "条");
								list_foot_more.setVisibility(View.GONE);
							}
							// A total of 0 swaps the list for the empty layout, whose buttons open
							// search or the demand screen.
							if (num == 0) {
								goodslist.setVisibility(View.GONE);
								layoutlist_null.setVisibility(View.VISIBLE);

							} else {
								String info = data.optString("info");
								if (!info.equals("")) {
								}
								goodslist.setVisibility(View.VISIBLE);
								layoutlist_null.setVisibility(View.GONE);
							}
							goodslist.removeFooterView(list_footer);
							 
						} else {
							// Stepping page back means the next bottom scroll requests the same
							// page again. Page 1 is never decremented.
							if (page > 1) page--;
							Toast.makeText(context, "网络连接失败，请重试！", Toast.LENGTH_LONG).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						if (page > 1) page--;
						Toast.makeText(context, "网络连接失败，请重试！", Toast.LENGTH_LONG).show();
					}

				} else {
					if (page > 1) page--;
					Toast.makeText(context, "网络连接失败，请重试！", Toast.LENGTH_LONG).show();
				}
			}

		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// When logged in, cartnum takes the "count" extra, defaulting to 0. When logged out, the
		// badge is recomputed from the local cart. onResume runs setShoppingcount again after this
		// returns.
		if (requestCode == 200) {
			if (UserInfoManager.getInstance(context).getbLogin()) {
				if (data != null) {
					cartnum = data.getIntExtra("count", 0);
				}
				
			}else {
				setShoppingcount();
			 }
		}
	}
	
	
	


	@Override
	protected void onDestroy() {
		MyApplication.listactivity.remove(this);
		super.onDestroy();
	}
}
