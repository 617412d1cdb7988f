/*
 * Shows orders awaiting payment, one row per Orders entry, each with a nested goods list, a live
 * countdown of a 30-minute payment window, and cancel and pay buttons. getView binds each row and
 * registers or updates a CountdownBean tied to that row's date TextView. The Handler started by
 * the constructor then ticks every registered bean once a second, and it stops rescheduling itself
 * when all of them have run out. Every click goes through dateJudge first, which treats orders
 * older than 30 minutes as auto-cancelled and reloads MyApplication.orderActivity instead of
 * opening a screen.
 */
package com.ralrarix.app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrarix.app.CancelOrderPopupWindow;
import com.ralrarix.app.MyApplication;
import com.ralrarix.app.OrderDetilsActivity;
import com.ralrarix.app.PayMoneyDialogActivity;
import com.ralrarix.app.R;
import com.ralrarix.app.bean.CountdownBean;
import com.ralrarix.app.bean.Order;
import com.ralrarix.app.bean.Orders;
import com.ralrarix.app.view.MyItemListView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * 待付款适配器
 */
public class ObligationOrderAdapter extends BaseAdapter{

	private Context context;
	private ArrayList<Orders> oList;
	private LayoutInflater mInflater;
	/**
	 * Caches a row's views plus its nested list's data and adapter; mData is the very list
	 * mAdapter shows, so rebinding clears and refills it in place.
	 */
	private static class ViewHolder{
		TextView order_date;
		TextView sum_price;
		TextView order_number;
		MoreGoodsAdapter mAdapter;
		TextView cancel;
		TextView pay;
		TextView more_btn;
		MyItemListView mListview;
		ArrayList<Order> mData;
	}

	/**
	 * Every inflated row adds one countdown entry here, and a recycled row reuses the entry of its
	 * TextView. The handler ticks all of them.
	 */
	List<CountdownBean> countdownbean = new ArrayList<CountdownBean>();
	/**
	 * Schedules the first countdown tick one second out; with a null context neither the inflater
	 * nor the tick is set up.
	 */
	public ObligationOrderAdapter(Context context, ArrayList<Orders> oList,
								  HashMap<String, Boolean> isselect) {
		this.context = context;
		this.oList = oList;

		if(this.context != null){
			mInflater = LayoutInflater.from(this.context);

			Message message = handler.obtainMessage(1);
			handler.sendMessageDelayed(message, 1000);
		}
	}

	@Override
	public int getCount() {
		return oList!=null ? oList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return oList==null ? null : oList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.order_obligation_item, null);
			holder = new ViewHolder();
			holder.order_date = (TextView)convertView.findViewById(R.id.order_date);
			holder.sum_price = (TextView)convertView.findViewById(R.id.sum_price);
			holder.order_number = (TextView)convertView.findViewById(R.id.order_number);
			holder.cancel = (TextView)convertView.findViewById(R.id.cancel);
			holder.pay = (TextView)convertView.findViewById(R.id.pay);
			holder.more_btn = (TextView)convertView.findViewById(R.id.more_btn);
			holder.mListview = (MyItemListView)convertView.findViewById(R.id.my_list);
			holder.mData = new ArrayList<Order>();
			// The goods are copied into the holder's own list, so later refills never alter the
			// order's list; a null goods list gives an empty nested list.
			holder.mData.addAll(oList.get(position).getGoodsList()==null ? new ArrayList<Order>() : oList.get(position).getGoodsList());
			holder.mAdapter = new MoreGoodsAdapter(context, holder.mData,0);
			holder.mListview.setAdapter(holder.mAdapter);
			convertView.setTag(holder);

			Calendar c=Calendar.getInstance();
			try {
				SimpleDateFormat simpledata=new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");

				// On a ParseException the calendar keeps the current time, so elapsed time is
				// about zero and the countdown starts at the full 30 minutes.
				c.setTime(simpledata.parse(oList.get(position).getDate()));
			} catch (ParseException e) {
				e.printStackTrace();
			}

			long current = System.currentTimeMillis() - c.getTimeInMillis();
			Log.e("", "current:"+oList.get(position).getDate());
			Log.e("", "current:"+(((System.currentTimeMillis()/1000) - c.getTimeInMillis()/1000)));
			// 1,800,000 ms is the 30-minute window; an order placed 10 minutes ago gets 1,800,000
			// − 600,000 = 1,200,000 ms, shown as 20分0秒 after the next tick.
			long date = 3600000/2;
			//刷新时间
			CountdownBean cb = new CountdownBean();
			cb.setMiao(date-current);
			cb.setTimeTv(holder.order_date);
			countdownbean.add(cb);

		}else {
			holder = (ViewHolder) convertView.getTag();
			holder.mData.clear();
			holder.mData.addAll(oList.get(position).getGoodsList()==null ? new ArrayList<Order>() : oList.get(position).getGoodsList());
			holder.mAdapter.setIndex(position);
			holder.mAdapter.setOrderid(oList.get(position).getOrderid());
			holder.mAdapter.notifyDataSetChanged();

			Calendar c=Calendar.getInstance();
			try {
				SimpleDateFormat simpledata=new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");

				c.setTime(simpledata.parse(oList.get(position).getDate()));
			} catch (ParseException e) {
				e.printStackTrace();
			}

			long current = System.currentTimeMillis() - c.getTimeInMillis();
			Log.e("", "current:"+oList.get(position).getDate());
			Log.e("", "current:"+(((System.currentTimeMillis()/1000) - c.getTimeInMillis()/1000)));
			long date = 3600000/2;
			//刷新时间
			CountdownBean cb = null;
			// The entry is found by TextView identity, so each date view keeps one entry and the
			// handler never writes two orders' countdowns into one view.
			for (CountdownBean b : countdownbean) {
				if (b.getTimeTv() == holder.order_date) cb = b;
			}
			if (cb == null) {
				cb = new CountdownBean();
				countdownbean.add(cb);
			}
			// Setting a new value does not restart the handler; if every countdown had already run
			// out, the row shows its time only after startMessag is called.
			cb.setMiao(date-current);
			cb.setTimeTv(holder.order_date);
		}

		// Listeners are attached only when the order has a goods list. Otherwise they are
		// cleared, so a recycled row keeps none from its previous binding.
		if(oList !=null && oList.size()>0){
			if(oList.get(position) !=null && oList.get(position).getGoodsList() !=null ){
				ArrayList<Order> list = oList.get(position).getGoodsList();
				holder.order_number.setText("订单编号"+"  "+oList.get(position).getOrderid());
				holder.more_btn.setText("订单内商品件数"+"  "+list.size()+"  "+"件");
				holder.sum_price.setText("￥"+oList.get(position).getTotal());
				holder.cancel.setOnClickListener(new OnCheckedListener(position));
				holder.pay.setOnClickListener(new OnCheckedListener(position));
				holder.mListview.setOnItemClickListener(new OnItemListener(position));
			}else{
				holder.cancel.setOnClickListener(null);
				holder.pay.setOnClickListener(null);
				holder.mListview.setOnItemClickListener(null);
			}
		}
		return convertView;
	}

	//订单自动取消
	public boolean dateJudge(String date){
		Calendar c=Calendar.getInstance();
		try {
			SimpleDateFormat simpledata=new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");

			c.setTime(simpledata.parse(date));
		} catch (ParseException e) {
			e.printStackTrace();
		}

		long current = System.currentTimeMillis() - c.getTimeInMillis();
		// Elapsed milliseconds become whole minutes by truncation, so 29 min 59 s gives 29 and the
		// order still counts as live; on expiry the user is told, the order screen reloads if
		// MyApplication holds one, and true tells the caller to skip its action.
		long time = (int) (current/1000f/60f);

		if(time >= 30){
			Toast.makeText(context, "该订单已自动取消，请重新下单！", Toast.LENGTH_SHORT).show();
			if(MyApplication.orderActivity != null){
				MyApplication.orderActivity.refreshData();
			}
			return true;
		}else{
			return false;
		}
	}

	//倒计时
	private String getShowTime(long date){
		// Hours are split off but not printed; below one hour nothing is lost. For 1,234,567 ms:
		// fen = 20, miao = 34, giving 剩余时间：20分34秒.
		long hours = date /(1000*60*60);
		long fen = (date - hours*1000*60*60)/(1000*60);
		long miao = (date - hours*1000*60*60 - fen*1000*60)/1000;
		return "剩余时间："+fen+"分"+miao+"秒";
	}
	/**
	 * 删除计时
	 */
	public void removeMessag(){
		// Drops the pending tick so the countdown pauses; the stored remaining times stay as they
		// were until startMessag resumes.
		handler.removeMessages(1);
	}
	/**
	 * 开启倒计时
	 */
	public void startMessag(){
		// Call after removeMessag, so only one tick chain is pending.
		Message message = handler.obtainMessage(1);
		handler.sendMessageDelayed(message, 1000);
	}
	@SuppressLint("HandlerLeak")
	final Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			boolean flag;
			switch (msg.what) {
				case 1:
					flag = false;
					// Each tick takes 1000 ms off every entry with at least that much left and
					// redraws it; entries under 1000 ms show 00分00秒 and are left unchanged.
					for (int i = 0; i < countdownbean.size(); i++) {
						CountdownBean cb = countdownbean.get(i);
						long date = cb.getMiao();
						if(date < 1000){
							cb.getTimeTv().setText("剩余时间："+"00"+"分"+"00"+"秒");
						}else{
							flag = true;
							date = date-1000;
							cb.setMiao(date);
							cb.getTimeTv().setText(getShowTime(date));
							countdownbean.set(i, cb);
						}
					}
					// The next tick is queued only while some entry is still counting, so the loop
					// ends once all reach zero.
					if(flag){
						Message message = handler.obtainMessage(1);
						handler.sendMessageDelayed(message, 1000);
					}
					break;
			}

			super.handleMessage(msg);
		}
	};



	/**
	 * Shared by one row's cancel and pay buttons, with the view id choosing the action; cancel
	 * passes orderid and the row index, pay passes orderid and the total as price.
	 */
	class OnCheckedListener implements View.OnClickListener{

		private int pos;

		OnCheckedListener(int pos){
			this.pos = pos;
		}
		@Override
		public void onClick(View v) {
			if(!dateJudge(oList.get(pos).getDate())){
				if(v.getId() == R.id.cancel){
					Intent intent = new Intent(context, CancelOrderPopupWindow.class);
					intent.putExtra("orderid", oList.get(pos).getOrderid());
					intent.putExtra("index", pos);
					context.startActivity(intent);
				}
				if(v.getId() == R.id.pay){
					Intent intent = new Intent(context, PayMoneyDialogActivity.class);
					intent.putExtra("orderid", oList.get(pos).getOrderid());
					intent.putExtra("price", oList.get(pos).getTotal());
					context.startActivity(intent);
				}
			}
		}

	}
	/**
	 * Handles a tap on any goods row of an order; the tapped row is ignored, and the details
	 * screen gets position 0 plus this order's index, id and total.
	 */
	class OnItemListener implements AdapterView.OnItemClickListener{

		private int pos;

		OnItemListener(int pos){
			this.pos = pos;
		}

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			if(!dateJudge(oList.get(pos).getDate())){
				Intent intent = new Intent(context, OrderDetilsActivity.class);
				intent.putExtra("position", 0);
				intent.putExtra("index", pos);
				intent.putExtra("orderid", oList.get(pos).getOrderid());
				intent.putExtra("total", oList.get(pos).getTotal());
				context.startActivity(intent);
			}
		}


	}
}
