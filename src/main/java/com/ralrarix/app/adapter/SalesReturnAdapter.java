/*
 * Binds a list of orders, and each row shows the order number, item count, total and date. Each
 * row also holds a nested MyItemListView of the order's goods, driven by a MoreGoodsAdapter. The
 * nested adapter and its data list are created once per row view and refilled when the row is
 * recycled. Tapping any goods line opens OrderDetilsActivity for the whole order.
 */
package com.ralrarix.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralrarix.app.OrderDetilsActivity;
import com.ralrarix.app.R;
import com.ralrarix.app.bean.Order;
import com.ralrarix.app.bean.Orders;
import com.ralrarix.app.view.MyItemListView;

import java.util.ArrayList;

public class SalesReturnAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private Context context;
	private ArrayList<Orders> oList;

	public SalesReturnAdapter(Context context, ArrayList<Orders> order) {
		this.context = context;
		this.oList = order;
		if (this.context != null) {
			mInflater = LayoutInflater.from(this.context);
		}
	}

	@Override
	public int getCount() {
		return this.oList != null ? this.oList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return this.oList == null ? null : this.oList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.sales_return_list,
					null);
			holder = new ViewHolder();
			holder.order_date = (TextView) convertView
					.findViewById(R.id.order_date);
			holder.sum_price = (TextView) convertView
					.findViewById(R.id.sum_price);
			holder.order_number = (TextView) convertView
					.findViewById(R.id.order_number);
			holder.more_btn = (TextView) convertView.findViewById(R.id.more_btn);
			holder.mListview = (MyItemListView) convertView
					.findViewById(R.id.order_list);
			// The holder owns its own copy of the goods, and a null goods list becomes an empty
			// list.
			holder.mData = new ArrayList<Order>();
			holder.mData
					.addAll(this.oList.get(position).getGoodsList() == null ? new ArrayList<Order>()
							: this.oList.get(position).getGoodsList());
			holder.mAdapter = new MoreGoodsAdapter(context, holder.mData,
					1);
			// Gives the nested adapter the outer row position and the order id.
			holder.mAdapter.setIndex(position);
			holder.mAdapter.setOrderid(this.oList.get(position).getOrderid());
			holder.mListview.setAdapter(holder.mAdapter);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
			// On recycling, the same list instance is cleared and refilled and the existing nested
			// adapter is notified, so no new adapter is built per bind.
			holder.mData.clear();
			holder.mData
					.addAll(this.oList.get(position).getGoodsList() == null ? new ArrayList<Order>()
							: this.oList.get(position).getGoodsList());
			holder.mAdapter.setIndex(position);
			holder.mAdapter.setOrderid(this.oList.get(position).getOrderid());
			holder.mAdapter.notifyDataSetChanged();
		}

		// Header text is only set when the order is non-null.
		if (this.oList != null && this.oList.size() > 0
				&& this.oList.get(position) != null) {
			ArrayList<Order> orders = holder.mData;
			holder.order_number.setText("订单编号  "
					+ this.oList.get(position).getOrderid());
			// The count comes from the copied goods, so an order with 3 goods shows 3.
			holder.more_btn.setText("订单内商品件数  " + orders.size()+"  件");
			holder.sum_price.setText("￥"
					+ this.oList.get(position).getTotal());
			holder.order_date
					.setText(this.oList.get(position).getDate());
			// A new listener on each bind captures the current outer position, so a recycled row
			// opens the order it now shows.
			holder.mListview.setOnItemClickListener(new OnItemListener(position));
		}
		return convertView;
	}

	class OnItemListener implements AdapterView.OnItemClickListener {
		private int pos;
		OnItemListener(int position) {
			this.pos = position;
		}
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent = new Intent(context, OrderDetilsActivity.class);
			// position is always 1 and index is the outer row. The tapped goods line's own
			// position is not used.
			intent.putExtra("position", 1);
			intent.putExtra("index", pos);
			intent.putExtra("orderid", SalesReturnAdapter.this.oList.get(pos).getOrderid());
			intent.putExtra("total", SalesReturnAdapter.this.oList.get(pos).getTotal());
			context.startActivity(intent);
		}
	}
	
	private static class ViewHolder {
		TextView order_date;
		TextView sum_price;
		TextView order_number;
		TextView more_btn;
		MyItemListView mListview;
		ArrayList<Order> mData;
		MoreGoodsAdapter mAdapter;
	}
}
