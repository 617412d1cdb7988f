/*
 * Shows orders awaiting receipt, each row with order number, goods count, total, date and a nested
 * MoreGoodsAdapter list of its goods. Tapping the confirm view calls loadData, which shows a
 * progress dialog and asks ConnUtil.reviseOrderStatus to change the order, passing messageHandler
 * for the reply. MessageHandler runs on the main looper, closes the dialog and hands the reply to
 * jsonData, which parses it, shows a toast and on success asks MyApplication.orderActivity to
 * refresh. Tapping any goods row opens OrderDetilsActivity for that order.
 */
package com.ralrarix.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrarix.app.MyApplication;
import com.ralrarix.app.OrderDetilsActivity;
import com.ralrarix.app.R;
import com.ralrarix.app.bean.Order;
import com.ralrarix.app.bean.Orders;
import com.ralrarix.app.dao.manage.MainManager;
import com.ralrarix.app.dao.manage.UserInfoManager;
import com.ralrarix.app.other.ProgressDialogs;
import com.ralrarix.app.util.ConnUtil;
import com.ralrarix.app.view.MyItemListView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class DueInAdapter extends BaseAdapter {
	private static class ViewHolder {
		/**
		 * Each holder owns the list the nested adapter reads, so recycling refills this same list
		 * object rather than replacing it.
		 */
		ArrayList<Order> mData;
		MoreGoodsAdapter mAdapter;
		MyItemListView mListview;
		TextView order_number, sum_price, order_date, more_btn, order_confim;
	}

	private Context context;
	private ArrayList<Orders> oList;
	private LayoutInflater mInflater;
	private MessageHandler messageHandler;
	/**
	 * Set to the row whose confirm view was tapped, just before its order id is sent.
	 */
	private int mPosition;

	@SuppressWarnings("static-access")
	public DueInAdapter(Context context, ArrayList<Orders> oList) {
		this.oList = oList;
		this.context = context;
		// The handler and inflater are only created when a context is given; binding the handler
		// to the main looper makes handleMessage run on the UI thread, where the toasts and dialog
		// calls are made.
		if (this.context != null) {
			Looper mainLooper = Looper.getMainLooper();
			messageHandler = new MessageHandler(mainLooper);
			mInflater = LayoutInflater.from(this.context);
		}
	}

	@Override
	public int getCount() {
		return oList != null ? oList.size() : 0;
	}

	@Override
	public Object getItem(int arg0) {
		return oList == null ? null : oList.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.order_fragment_item, null);
			holder = new ViewHolder();
			holder.order_date = (TextView) convertView
					.findViewById(R.id.order_date);
			holder.sum_price = (TextView) convertView
					.findViewById(R.id.sum_price);
			holder.order_number = (TextView) convertView
					.findViewById(R.id.order_number);
			holder.more_btn = (TextView) convertView
					.findViewById(R.id.more_btn);
			holder.order_confim = (TextView) convertView
					.findViewById(R.id.order_confim);
			holder.mListview = (MyItemListView) convertView
					.findViewById(R.id.listview);
			holder.mData = new ArrayList<Order>();
			// A null goods list is treated as empty, so the row shows a count of 0.
			holder.mData.addAll(oList.get(position).getGoodsList() == null ? new ArrayList<Order>()
					: oList.get(position).getGoodsList());
			holder.mAdapter = new MoreGoodsAdapter(context, holder.mData, 2);
			// The nested adapter is told the row position and order id so it knows which order its
			// goods belong to.
			holder.mAdapter.setIndex(position);
			holder.mAdapter.setOrderid(oList.get(position).getOrderid());
			holder.mListview.setAdapter(holder.mAdapter);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
			// Clearing and refilling in place keeps the nested adapter pointing at the same list;
			// notifyDataSetChanged then makes the inner list redraw with this row's goods.
			holder.mData.clear();
			holder.mData.addAll(oList.get(position).getGoodsList() == null ? new ArrayList<Order>()
					: oList.get(position).getGoodsList());
			holder.mAdapter.setIndex(position);
			holder.mAdapter.setOrderid(oList.get(position).getOrderid());
			holder.mAdapter.notifyDataSetChanged();
		}

		// Header text and listeners are set only when the order exists.
		if (oList != null && oList.size() > 0 && oList.get(position) != null) {
			ArrayList<Order> orders = holder.mData;
			holder.order_number.setText("订单编号" + "  "
					+ oList.get(position).getOrderid());
			// The count is the number of entries in the goods list, not a sum of quantities.
			holder.more_btn.setText("订单内商品件数  " + orders.size() + "  件");
			holder.sum_price.setText("￥" + oList.get(position).getTotal());
			holder.order_date.setText(oList.get(position).getDate());
			// 确认收货
			holder.order_confim.setOnClickListener(new OnCheckedListener(
					position));

			// The listener captures the order row's position, so tapping any goods line opens the
			// same order; the inner position is not used.
			holder.mListview.setOnItemClickListener(new OnItemListener(position));
		}
		return convertView;
	}

	/** 确认收货 */
	public void loadData(String orderid) {
		// Checking first keeps a second dialog from being stacked on one already showing.
		if (!ProgressDialogs.isShow())
			ProgressDialogs.commonDialog(context);

		// Sends the user id, push index and user code from the managers along with the order id;
		// the reply arrives later on messageHandler.
		ConnUtil.reviseOrderStatus(UserInfoManager.getInstance(context)
				.getUserid(), MainManager.getInstance(context).getPushindex(),
				UserInfoManager.getInstance(context).getUserCode(), orderid, 2,
				"", 100, messageHandler);
	}

	/**
	 * Success needs state 1, a top-level status of 1 and a data.status of 1; any other value or a
	 * parse error shows the retry toast. For example {"status":1,"data":{"status":0}} reaches the
	 * inner else. The form argument is not read.
	 */
	public void jsonData(int form, int state, String json) {
		if (state == 1) {
			try {
				JSONObject mJSONObject = new JSONObject(json);
				int status = mJSONObject.optInt("status");
				if (status == 1) {
					JSONObject data = mJSONObject.getJSONObject("data");
					int statuss = data.optInt("status");
					if (statuss == 1) {
						Toast.makeText(context, "确认收货成功！", Toast.LENGTH_LONG)
								.show();
						if (MyApplication.orderActivity != null) {
							// Refreshing the order screen reloads the list so the confirmed order
							// can drop out of it.
							MyApplication.orderActivity.refreshData();
						}
					} else {
						Toast.makeText(context, "网络连接失败，请重试！",
								Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(context, "网络连接失败，请重试！",
							Toast.LENGTH_LONG).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(context, "网络连接失败，请重试！", Toast.LENGTH_LONG)
						.show();
			}
		} else {
			Toast.makeText(context, "网络连接失败，请重试！", Toast.LENGTH_LONG).show();
		}
	}

	class MessageHandler extends Handler {
		public MessageHandler(Looper looper) {
			super(looper);
		}

		public void handleMessage(Message msg) {
			if (ProgressDialogs.isShow())
				ProgressDialogs.clones();
			// arg1 carries the request state, arg2 the form and obj the reply text passed to
			// jsonData.
			jsonData(msg.arg2, msg.arg1, msg.obj.toString());
		}
	}

	class OnCheckedListener implements View.OnClickListener {
		private int pos;

		OnCheckedListener(int pos) {
			this.pos = pos;
		}

		@Override
		public void onClick(View arg0) {
			// The id check limits the action to the confirm view this listener was attached to.
			if (arg0.getId() == R.id.order_confim) {
				mPosition = pos;
				loadData(oList.get(mPosition).getOrderid());
			}
		}
	}

	class OnItemListener implements AdapterView.OnItemClickListener {

		private int pos;

		OnItemListener(int pos) {
			this.pos = pos;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The extras give the details screen a fixed 2, the row index, and the order's id and
			// total.
			Intent intent = new Intent(context, OrderDetilsActivity.class);
			intent.putExtra("position", 2);
			intent.putExtra("index", pos);
			intent.putExtra("orderid", oList.get(pos).getOrderid());
			intent.putExtra("total", oList.get(pos).getTotal());
			context.startActivity(intent);
		}

	}
}
