/*
 * Shows one filtered list of orders, selected by the "type" extra, and loads it page by page from
 * the server. loadData sends a request through ConnUtil with the message handler. MessageHandler
 * passes each reply to jsonData on the main thread, which parses the JSON into Orders and Order
 * beans. It appends them to orderList, which the adapter shares, and updates the footer, the empty
 * view and the top notice. Scrolling to the footer loads the next page, and refreshData starts
 * again from page 1. The instance is stored in MyApplication so other screens can ask it to
 * refresh.
 */
package com.ralrarix.app;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrarix.app.adapter.CompleteAdapter;
import com.ralrarix.app.adapter.DueInAdapter;
import com.ralrarix.app.adapter.ObligationOrderAdapter;
import com.ralrarix.app.adapter.SalesReturnAdapter;
import com.ralrarix.app.bean.Order;
import com.ralrarix.app.bean.Orders;
import com.ralrarix.app.dao.manage.MainManager;
import com.ralrarix.app.dao.manage.UserInfoManager;
import com.ralrarix.app.other.ProgressDialogs;
import com.ralrarix.app.util.ConnUtil;
import com.umeng.socialize.utils.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单列表
 * 
 * 
 */
public class OrderActivity extends TitleActivity implements
		SwipeRefreshLayout.OnRefreshListener {
	private final String TAG = "OrderActivity";

	/**
	 * Indexed directly by type, so valid types are 0 to 4.
	 */
	private final String[] TITLES = { "全部", "待付款", "待发货", "待收货", "已完成" };
	private ImageView back;
	private TextView buy_btn;
	private TextView title;
	private LinearLayout myText;
	// 下拉刷新布局
	private SwipeRefreshLayout mSwipeLayout;
	// 顶部提示条
	private LinearLayout head_layout;
	private ProgressBar list_foot_progress;
	private View list_footer;
	private ListView listView;
	private BaseAdapter mBaseAdapter;//订单列表适配器
	private Context mSelf;
	private MessageHandler messageHandler;
	// 订单的type
	private int type = 0;

	private ArrayList<Orders> orderList = new ArrayList<>();//订单列表
	/**
	 * Total order count reported by the server as "num". Paging stops once orderList holds this
	 * many.
	 */
	private int sum;
	/**
	 * One-based page number. It is raised before each next-page request and lowered again if that
	 * request fails.
	 */
	private int page = 1;
	/**
	 * Set in loadData and cleared on any reply with index 100. It keeps the scroll listener from
	 * sending a second request while one is in flight.
	 */
	private boolean isLoading = false;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order);
		MyApplication.orderActivity =this;
		initView();
		setListViewListener();
		loadData();
	}


	public void initView() {

		mSelf = this;
		type = getIntent().getIntExtra("type", 0);

		// Uses the main looper, so jsonData can touch views even if ConnUtil delivers from another
		// thread.
		messageHandler = new MessageHandler(Looper.getMainLooper());

		back = (ImageView) findViewById(R.id.back);
		title = (TextView) findViewById(R.id.all_orders_text);
		myText = (LinearLayout) findViewById(R.id.order_no_data_layout);
		head_layout = (LinearLayout) findViewById(R.id.head_layout);
		buy_btn = (TextView) findViewById(R.id.buy_btn);
		// 下拉刷新
		mSwipeLayout = ((SwipeRefreshLayout) findViewById(R.id.swipe_container));
		mSwipeLayout.setOnRefreshListener(this);
		mSwipeLayout
				.setColorScheme(android.R.color.holo_blue_light,
						android.R.color.holo_red_light,
						android.R.color.holo_orange_light,
						android.R.color.holo_green_light);
		// Pull-to-refresh is switched off. onRefresh runs only if the layout is re-enabled or the
		// method is called directly.
		mSwipeLayout.setEnabled(false);

		// Each branch pairs a title with an adapter over the same orderList. Later list changes
		// become visible only through notifyDataSetChanged.
		switch (type) {
		case 1:
			title.setText(TITLES[type]);
			mBaseAdapter = new ObligationOrderAdapter(mSelf, orderList, null);
			break;
		case 2:
			title.setText(TITLES[type]);
			mBaseAdapter = new SalesReturnAdapter(mSelf, orderList);
			break;
		case 3:
			title.setText(TITLES[type]);
			mBaseAdapter = new DueInAdapter(mSelf, orderList);
			break;
		case 4:
			title.setText(TITLES[type]);
			mBaseAdapter = new CompleteAdapter(mSelf, orderList);
			break;
		}

		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				finish();
			}
		});

		buy_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				HomeTabHostAcitivity.getInstance().getTabHost()
						.setCurrentTab(0);
				finish();
			}
		});
	}

	private void setListViewListener() {
		list_footer = getLayoutInflater()
				.inflate(R.layout.list_footer_layout, null);
		list_foot_progress = (ProgressBar) list_footer
				.findViewById(R.id.list_progress);
		listView = (ListView) findViewById(R.id.list);
		// The footer is added before setAdapter, which older ListView versions require.
		listView.addFooterView(list_footer);
		listView.setAdapter(mBaseAdapter);

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				Log.e("", "view.getLastVisiblePosition():"
						+ view.getLastVisiblePosition());
				Log.e("", "view.getCount():" + view.getCount());
				// getCount includes the footer, so this holds when the footer row is visible. For
				// example, with sum 25 and 20 orders loaded, reaching the footer requests page 2.
				// Once 25 orders are loaded, no further request is sent.
				if (view.getLastVisiblePosition() == view.getCount() - 1
						&& orderList.size() < sum && !isLoading) {
					list_footer.setVisibility(View.VISIBLE);
					list_foot_progress.setVisibility(View.VISIBLE);
					page++;
					loadData();
				}

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});
	}

	// 加载数据
	private void loadData() {
		String userid = UserInfoManager.getInstance(mSelf).getUserid();
		String index = MainManager.getInstance(mSelf).getPushindex();
		String code = UserInfoManager.getInstance(mSelf).getUserCode();
		isLoading = true;
		// 100 is the index that jsonData checks. Replies with any other index are ignored.
		ConnUtil.getOrderList(userid, index, code, type,
				100, page,
				messageHandler);
	}

	/**
	 * index identifies the request, arg 1 means the call succeeded, and msg is the raw JSON body.
	 */
	public void jsonData(int index, int arg, String msg) {
		if (index == 100) {
			isLoading = false;
			if (arg == 1) {
				// A first-page reply replaces the list instead of appending to it, which is how
				// refreshData and refreshDetilsData reload from scratch.
				if (page == 1) {
					if (orderList != null && orderList.size() > 0) {
						orderList.clear();
					}
					// 结束下拉刷新
					mSwipeLayout.setRefreshing(false);
				}
				list_footer.setVisibility(View.GONE);
				list_foot_progress.setVisibility(View.GONE);
				try {
					JSONObject mJSONObject = new JSONObject(msg);
					int status = mJSONObject.optInt("status");
					Log.e(TAG, "status:" + status);
					if (status == 1) {
						JSONObject json = mJSONObject
								.getJSONObject("data");
						Log.e(TAG, "data:" + json);
						ArrayList<Orders> list = new ArrayList<Orders>();
						sum = json.optInt("num");
						JSONArray sList = json.optJSONArray("list");
						// An order with no "autos" array keeps no goods list of its own.
						if (sList != null && sList.length() > 0) {
							for (int j = 0; j < sList.length(); j++) {
								JSONObject obj = sList.optJSONObject(j);
								Orders orders = new Orders();
								orders.setOrderid(obj.optString("orderid"));
								orders.setTotal(obj.optString("total"));
								orders.setDate(obj.optString("date"));
								orders.setCanBack(obj.optInt("canBack"));
								orders.setType(obj.optInt("type"));
								JSONArray gList = obj
										.optJSONArray("autos");
								if (gList != null && gList.length() > 0) {
									ArrayList<Order> al = new ArrayList<Order>();
									for (int i = 0; i < gList.length(); i++) {
										JSONObject jb = gList.optJSONObject(i);
										Order od = new Order();
										od.setId(jb.optString("id"));
										od.setPic(jb.optString("pic"));
										od.setTitle(jb.optString("name"));
										od.setAutocode(jb.optString("autocode"));
										od.setNum(jb.optInt("num"));
										od.setCanCancelNum(jb.optInt("canCancelNum"));
										od.setPrice(jb.optString("price"));
										od.setStatus(jb.optInt("status"));
										al.add(od);
									}
									orders.setGoodsList(al);
								}
								orderList.add(orders);
							}
						}
						// Removing the footer also stops the scroll listener from firing again,
						// because the last visible row is then a real order.
						if (orderList.size() >= sum) {
							listView.removeFooterView(list_footer);
						}
						Log.e("", "sum:" + sum);
						Log.e("", "type:" + type);
						if (orderList != null && orderList.size() > 0) {
							Log.e("", "orderList.size():" + orderList.size());
							mSwipeLayout.setVisibility(View.VISIBLE);
							listView.setVisibility(View.VISIBLE);
							myText.setVisibility(View.GONE);
							mBaseAdapter.notifyDataSetChanged();
							//是否显示订单成功的提示条
							if(type == 2 && page == 1){
								head_layout.setVisibility(View.VISIBLE);
								handler.postDelayed(runnable, 3000);
							}
						} else {
							mSwipeLayout.setVisibility(View.GONE);
							listView.setVisibility(View.GONE);
							myText.setVisibility(View.VISIBLE);
						}
					} else {
						// Stepping page back means the next scroll retries the same page. For
						// example, a failed page 3 request leaves page at 2, so the next request
						// asks for 3 again.
						if (page > 1) page--;
						Toast.makeText(mSelf, R.string.conn_value4, Toast.LENGTH_LONG).show();
						listView.removeFooterView(list_footer);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					if (page > 1) page--;
					Toast.makeText(mSelf, R.string.conn_value4, Toast.LENGTH_LONG).show();
					listView.removeFooterView(list_footer);
				}
			} else {
				// The transport-failure path also closes the shared progress dialog if it is
				// showing.
				if (ProgressDialogs.isShow()) {
					ProgressDialogs.clones();
				}
				if (page > 1) page--;
				Toast.makeText(mSelf, R.string.conn_value4, Toast.LENGTH_LONG).show();
				listView.removeFooterView(list_footer);
			}
		}
	}
	
	
	final Handler handler = new Handler();
	//隐藏提示条
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			head_layout.setVisibility(View.GONE);
		}
	};

	
	//下拉刷新
	@Override
	public void onRefresh() {
		// Waits 500 ms on a new main-thread Handler before reloading.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				refreshData();
			}
		}, 500);
	}
	
	/**
	 * 刷新数据
	 */
	public void refreshData() {
		// The footer may have been removed after the last page or after an error. It is put back
		// so paging can work again.
		if (listView.getFooterViewsCount() == 0) {
			listView.addFooterView(list_footer);
		}
		page = 1;
		loadData();
	}
	
	/**
	 * 刷新订单详情
	 */
	public void refreshDetilsData() {
		if (listView.getFooterViewsCount() == 0) {
			listView.addFooterView(list_footer);
		}
		page = 1;
		// Switches this screen to type 2 with a new adapter over the same list, then reloads from
		// page 1.
		type = 2;
		title.setText(TITLES[type]);
		mBaseAdapter = new DueInAdapter(mSelf, orderList);
		listView.setAdapter(mBaseAdapter);
		loadData();
	}
	

	@Override
	protected void onStop() {
		super.onStop();
		// For type 1 the adapter is paused while stopped and restarted in onRestart.
		if (type == 1) {
			if (mBaseAdapter != null) {
				((ObligationOrderAdapter) mBaseAdapter).removeMessag();
			}
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		if (type == 1) {
			if (mBaseAdapter != null) {
				((ObligationOrderAdapter) mBaseAdapter).startMessag();
			}
		}
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the shared reference so other code stops calling into a destroyed activity.
		if(MyApplication.orderActivity !=null){
			MyApplication.orderActivity=null;
		}
	}

	

	class MessageHandler extends Handler {
		public MessageHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			// arg2 carries the request index and arg1 the success flag, so both are swapped into
			// jsonData's argument order.
			jsonData(msg.arg2, msg.arg1, msg.obj.toString());
		}
	}
}
