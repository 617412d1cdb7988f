/*
 * Shows a list screen in which each row holds a nested list of Order items built in initView, a
 * price area and a buy button, together with a cart-count badge. initView must fill goodsList
 * before the adapter binds rows, because every row copies that list into its own nested adapter.
 * While oList is null the adapter reports four rows and sets no item-click listener; when oList
 * has data, nested item clicks open OrderDetilsActivity for that row. MessageHandler handles
 * replies to request 100 on the main looper and refreshes the badge when the status is nonzero.
 */
package com.ralrarix.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrarix.app.adapter.SuperValueItemAdapter;
import com.ralrarix.app.bean.Order;
import com.ralrarix.app.bean.Orders;
import com.ralrarix.app.dao.manage.ShoppingCartSupport;
import com.ralrarix.app.dao.manage.UserInfoManager;
import com.ralrarix.app.other.ProgressDialogs;
import com.ralrarix.app.util.StringUtil;
import com.ralrarix.app.view.MyItemListView;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 超值精品
 *
 */
public class SuperValuActivity extends TitleActivity implements
		View.OnClickListener {

	private final String TAG = "SuperValuActivity";

	private TextView shopcat_count;
	private ListView mListView;
	private SuperValuActivity mSelf;
	private ImageView back;

	private ArrayList<Order> goodsList;
	private ArrayList<Orders> oList;

	private ShoppingCartSupport cartsupport;
	/**
	 * Cart count used by setShoppingcount for logged-in users.
	 */
	private int cartnum;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_super_valu);

		initView();
	}

	private void initView() {
		goodsList = new ArrayList<Order>();
		// Builds three orders by string concatenation; for example i=2 gives id "2", title "测试2",
		// price "1002" and num 2.
		for (int i = 0; i < 3; i++) {
			Order order = new Order();
			order.setId(i + "");
			order.setTitle("测试" + i);
			order.setPrice("100" + i);
			order.setNum(i);
			goodsList.add(order);
		}

		mSelf = this;
		cartsupport = new ShoppingCartSupport(mSelf);

		// Uses the main looper so handleMessage can update the badge and show toasts.
		Looper looper = Looper.getMainLooper();

		messageHandler = new MessageHandler(looper);

		back = (ImageView) findViewById(R.id.iv_left);
		mListView = (ListView) findViewById(R.id.myorderlist);
		// The empty-tips view is shown only while the adapter count is 0.
		mListView.setEmptyView(findViewById(R.id.emptytips));

		supervalueAdapter = new SuperValuAdapter(mSelf);
		mListView.setAdapter(supervalueAdapter);
		shopcat_count = (TextView) findViewById(R.id.shop_count);

		back.setOnClickListener(this);

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {

		int id = v.getId();
		switch (id) {
		case R.id.iv_left:
			finish();
			break;

		default:
			break;
		}
	}

	private SuperValuAdapter supervalueAdapter;

	public void toast(String title) {
		Toast.makeText(mSelf, title, Toast.LENGTH_SHORT).show();
	}

	/**
	 * messageHandler定义
	 * */
	private MessageHandler messageHandler;

	/**
	 * 设置购物车数量
	 */
	public void setShoppingcount() {
		// Logged-in users see cartnum, while guests see the local ShoppingCartSupport total. The
		// badge is hidden when the count is 0 or below.
		if (UserInfoManager.getInstance(mSelf).getbLogin()) {// 用户已经登录
			if (cartnum > 0) {
				shopcat_count.setText(StringUtil.setShopCartCount(cartnum + ""));
				shopcat_count.setVisibility(View.VISIBLE);
			} else {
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

	class MessageHandler extends Handler {

		public MessageHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			// Handles request id 100 only. A status of 0, a JSON error or an arg1 other than 1
			// shows a toast; any other status refreshes the badge, and the data object is only
			// logged.
			if (msg.arg2 == 100) {
				if (ProgressDialogs.isShow()) {
					ProgressDialogs.clones();
				}
				if (msg.arg1 == 1) {

					try {

						JSONObject jsonObject = new JSONObject(msg.obj
								.toString());

						int status = jsonObject.getInt("status");

						Log.e(TAG, "status:" + status);

						if (status == 0) {
							toast("网络连接失败，请重试！");
						} else {
							JSONObject json = jsonObject.getJSONObject("data");
							Log.e(TAG, "json:" + json);
							setShoppingcount();
						}

					} catch (JSONException e) {
						e.printStackTrace();
						toast("网络连接失败，请重试！");
					}
				} else {
					toast("网络连接失败，请重试！");
				}
			}
		}

	}

	public class SuperValuAdapter extends BaseAdapter {

		private Context context;
		private LayoutInflater mInflater;

		public SuperValuAdapter(Context context) {

			this.context = context;
			if (this.context != null)
				mInflater = LayoutInflater.from(this.context);
		}

		@Override
		public int getCount() {
			// Reports four rows while oList is null.
			return oList != null ? oList.size() : 4;
		}

		@Override
		public Object getItem(int position) {

			// Returns null while oList is null.
			return oList == null ? null : oList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A new row builds its nested adapter over its own copy of goodsList. A recycled row
			// refills that same list and calls notifyDataSetChanged, so the adapter keeps its list
			// reference.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.super_value_item,
						null);
				holder = new ViewHolder();
				holder.mListview = (MyItemListView) convertView
						.findViewById(R.id.myorderlist);
				holder.price = (TextView) convertView
						.findViewById(R.id.subtotal);// 现在
				holder.original_price = (TextView) convertView
						.findViewById(R.id.mono_product_oldprice);// 原价
				holder.inexpensive_price = (TextView) convertView
						.findViewById(R.id.inexpensiveprice);// 省
				holder.buy_btn = (TextView) convertView
						.findViewById(R.id.buy_btn);

				holder.mData = new ArrayList<Order>();
				holder.mData.addAll(goodsList);
				holder.superValueItemAdapter = new SuperValueItemAdapter(
						context, holder.mData);
				holder.mListview.setAdapter(holder.superValueItemAdapter);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
				holder.mData.clear();
				holder.mData.addAll(goodsList);
				holder.superValueItemAdapter.notifyDataSetChanged();
			}

			// Row-specific wiring happens only when oList has data; otherwise the nested items
			// stay unclickable.
			if ( oList != null && oList.size() > 0) {
				if (oList.get(position) != null
						&& oList.get(position).getGoodsList() != null) {
					oList.get(position).getGoodsList();

					// 添加每项点击事件
					holder.mListview.setOnItemClickListener(new OnItemListener(position));
					// 价格板块
					holder.price.setText("");
					holder.original_price.setText("");// 原价
					holder.inexpensive_price.setText("");// 省

				}
			}
			// 购买事件
			holder.buy_btn.setOnClickListener(new MyListener(position));
			return convertView;
		}

		/**
		 * 自定义按钮监听类
		 * */
		class MyListener implements View.OnClickListener {

			private int pos;

			MyListener(int pos) {
				this.pos = pos;
			}

			@Override
			public void onClick(View v) {

				if (v.getId() == R.id.buy_btn) {
					Toast.makeText(context, "待定"+pos, Toast.LENGTH_SHORT).show();
				}
			}
		};

		// 每项的点击监听事件类
		class OnItemListener implements AdapterView.OnItemClickListener {

			private int pos;

			OnItemListener(int pos) {
				this.pos = pos;
			}

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {

				Intent intent = new Intent(context,
						OrderDetilsActivity.class);
				// Maps order type to a detail position: type 5 gives 4, any other type gives type
				// minus 1, so type 1 gives 0 and type 4 gives 3. Only position 3 also passes the
				// whole Orders object.
				int positiontype = ((oList.get(pos).getType()) == 5) ? 4
						: (oList.get(pos).getType() - 1);
				if (positiontype == 3) {
					intent.putExtra("orders", (Serializable) oList.get(pos));// 传递对象
				}
				intent.putExtra("position", positiontype);
				intent.putExtra("index", pos);
				intent.putExtra("orderid", oList.get(pos).getOrderid());
				intent.putExtra("total", oList.get(pos).getTotal());
				context.startActivity(intent); // 启动Activity

			}

		}
	}

	/**
	 * Caches the views of one row and its nested list data and adapter, which are reused when the
	 * row is recycled.
	 */
	private static class ViewHolder {
		MyItemListView mListview;
		// 价格
		TextView inexpensive_price, original_price, price;
		// 购买字段
		TextView buy_btn;
		// 定义的list
		ArrayList<Order> mData;
		SuperValueItemAdapter superValueItemAdapter;
	}

}
