/*
 * Shows finished orders as rows, each with a header and a nested goods list driven by a
 * MoreGoodsAdapter, and runs the delete-order flow. A row's cancel button appears only when every
 * goods item has status 1, 100 or 99. A click stores the row in mPosition and opens a confirmation
 * dialog, whose OK button calls loadData. loadData sends the request through ConnUtil.deleteOrder
 * with messageHandler and id 100. The reply comes back on the main thread to jsonData, which shows
 * a toast and refreshes the order screen on success.
 */
package com.ralrarix.app.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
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

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CompleteAdapter extends BaseAdapter{
	private Context context;
	private ArrayList<Orders> oList;
	  private LayoutInflater mInflater;
	  private MessageHandler messageHandler;
	  /**
	   * Row index of the order awaiting delete confirmation; the click listener writes it and the
	   * dialog's OK button reads it when pressed, so it always targets the latest clicked row.
	   */
	  private int mPosition;
	  public CompleteAdapter(Context context,ArrayList<Orders> oList){
		  this.context = context;
		  this.oList = oList;
		  if(context!=null){
			  // Bound to the main looper so that replies reach handleMessage on the UI thread,
			  // where toasts and dialogs may be touched.
			  messageHandler = new MessageHandler(Looper.getMainLooper());
			  mInflater = LayoutInflater.from(this.context);
		  }
	  }
	  
	  
	@Override
	public int getCount() {
		return oList!=null?oList.size():0;
	}

	@Override
	public Object getItem(int position) {
		return oList==null?null:oList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	  /**
	   * Caches one row's views together with the goods list and nested adapter that belong to that
	   * recycled row.
	   */
	  private static class ViewHolder
	  {
	    TextView order_date,order_number,order_state,cancel,sum_price,more_btn;
	    MyItemListView mListview;
	    ArrayList<Order> mData;
	    MoreGoodsAdapter mAdapter;
	    
	  }
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
	    if (convertView == null)
	    {
	      convertView = this.mInflater.inflate(R.layout.uncomplete_order_item, null);
	      holder = new ViewHolder();
	      holder.order_date = ((TextView)convertView.findViewById(R.id.order_date));
	      holder.sum_price = ((TextView)convertView.findViewById(R.id.sum_price));
	      holder.order_number = ((TextView)convertView.findViewById(R.id.order_number));
	      holder.more_btn = ((TextView)convertView.findViewById(R.id.more_btn));
	      holder.cancel = ((TextView)convertView.findViewById(R.id.cancel));
	      holder.order_state = ((TextView)convertView.findViewById(R.id.order_state));
	      holder.mListview = ((MyItemListView)convertView.findViewById(R.id.orderlist_item_list));
	      // The goods list is built once per inflated row; a null goods list from the order
	      // becomes an empty one.
	      holder.mData = new ArrayList<Order>();
	      holder.mData.addAll(oList.get(position).getGoodsList()==null?new ArrayList<Order>():oList.get(position).getGoodsList());
	      holder.mAdapter = new MoreGoodsAdapter(context,holder.mData,3);
	      holder.mAdapter.setOrderid(oList.get(position).getOrderid());
	      holder.mAdapter.setOrderdate(oList.get(position).getCanBack());
	      holder.mListview.setAdapter(holder.mAdapter);
	      convertView.setTag(holder);
	    }
	    else
	    {
	      holder = (ViewHolder)convertView.getTag();
	      // On reuse the same list object is cleared and refilled in place, and the existing
	      // nested adapter is told the data changed instead of building a new adapter.
	      holder.mData.clear();
	      holder.mData.addAll(oList.get(position).getGoodsList()==null?new ArrayList<Order>():oList.get(position).getGoodsList());
	      holder.mAdapter.setOrderid(oList.get(position).getOrderid());
	      holder.mAdapter.setOrderdate(oList.get(position).getCanBack());
	      holder.mAdapter.notifyDataSetChanged();
	    }
	    
	    // Header texts and listeners are only set when the order is non-null. A null goods list is
	    // treated as empty.
	    if((oList!=null&&oList.size()>0)&&(oList.get(position)!=null)){
	    	ArrayList<Order> orders = oList.get(position).getGoodsList()==null?new ArrayList<Order>():oList.get(position).getGoodsList();
	    	// Type 5 shows the cancelled label; every other type shows the success label.
	    	if(oList.get(position).getType()==5){//订单取消
				holder.order_state.setText("交易取消");
	    	}else{
	    		holder.order_state.setText("交易成功");
	    	}
	    	Log.e("", "oList.get(position).getType():"+oList.get(position).getType());
	    	holder.order_number.setText("订单编号  "+oList.get(position).getOrderid());
	    	// The count is the size of the null-safe goods list, so an order without goods shows
	    	// 0.
	    	holder.more_btn.setText("订单内商品件数  "+orders.size()+"  件");
	    	holder.sum_price.setText("￥"+oList.get(position).getTotal());
	    	holder.order_date.setText(oList.get(position).getDate());
	    	
	    	// Starts true, so an order with no goods still shows the delete button; statuses [1,
	    	// 99] keep it, while [1, 2] hide it.
	    	boolean isShow = true;
	    	for(int i=0;i<orders.size();i++){
	    		int staturs = orders.get(i).getStatus();
	    		if(staturs==1||staturs==100||staturs==99){
	    		}else{
	    			isShow = false;
	    		}
	    	}
	    	
	    	if(isShow){
		    	holder.cancel.setVisibility(View.VISIBLE);
		    	// A new listener per bind, so a recycled row acts on the position it now shows.
		    	holder.cancel.setOnClickListener(new OnCheckedListener(position));
	    	}else{
	    		holder.cancel.setVisibility(View.GONE);
	    	}
	    	// Any tap inside the nested goods list opens details for the whole order at pos, not
	    	// for the tapped item.
	    	holder.mListview.setOnItemClickListener(new OnItemListener(position));
	    	return convertView;
	    }
	    
	    return convertView;
	}
	
	class OnItemListener implements AdapterView.OnItemClickListener{
		private int pos;
		OnItemListener(int pos){
			this.pos = pos;
		}
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
	  		Intent intent = new Intent(context,OrderDetilsActivity.class);
	  		// Passes the order object plus fixed position 3, its list index, id and total to the
	  		// details screen.
	  		intent.putExtra("orders", (Serializable)oList.get(pos));
	  		intent.putExtra("position", 3);
	  		intent.putExtra("index", pos);
			intent.putExtra("orderid", oList.get(pos).getOrderid());
			intent.putExtra("total", oList.get(pos).getTotal());
	  		context.startActivity(intent);
		}
		
	}
	class OnCheckedListener implements android.view.View.OnClickListener{
		private int pos;
		OnCheckedListener(int pos){
			this.pos = pos;
		}
		@Override
		public void onClick(View v) {
			// Only reacts to the cancel view; the confirmation dialog decides whether the delete
			// runs.
			if(v.getId()==R.id.cancel){
				mPosition = pos;
				showAlert();
			}
		}
	}
	
    public void loadData(String orderid){
    	// Avoids stacking a second progress dialog if one is already showing.
    	if(!ProgressDialogs.isShow()){
	    	ProgressDialogs.commonDialog(context);
    	}
    	ConnUtil.deleteOrder(
    			UserInfoManager.getInstance(context).getUserid(), 
    			MainManager.getInstance(context).getPushindex(),
    			UserInfoManager.getInstance(context).getUserCode(),
    			orderid,
    			messageHandler,100);
    }
	class MessageHandler extends Handler
	  {
	    public MessageHandler(Looper looper)
	    {
	      super(looper);
	    }

	    public void handleMessage(Message msg)
	    {
	      // The progress dialog is closed before parsing, whatever the outcome.
	      if(ProgressDialogs.isShow()){
	    	  ProgressDialogs.clones();
	      }
	      // arg2 is passed as flag and arg1 as msg, matching the roles given in the comment below.
	      jsonData(msg.arg2, msg.arg1, msg.obj.toString());
	    }
	  }
	   /*arg1:连接状态; arg2:函数id; obj:json字符串*/
	  public void jsonData(int flag,int msg ,String data)
	  {
	      // Success needs all three: connection state 1, top-level status 1, and status 1 inside
	      // the data object; any other value or a JSON error shows the failure toast.
	      if (msg == 1)
	      {
	        try
	        {
	          JSONObject mJSONObject = new JSONObject(data);
	          int status = mJSONObject.optInt("status");
	          if(status==1){
	        	  JSONObject json = mJSONObject.getJSONObject("data");
	        	  int statuss = json.optInt("status");
	        	  Log.e("", "json:"+json);
	        	  if(statuss==1){
				        Toast.makeText(context, "删除订单成功！", Toast.LENGTH_LONG).show();
				        // Success refreshes the order screen held in MyApplication when one is
				        // registered, so the deleted order disappears from oList.
				        if(MyApplication.orderActivity!=null)
				        MyApplication.orderActivity.refreshData();
	        	  }else{
	        		  Toast.makeText(context, "网络连接失败，请重试！", Toast.LENGTH_LONG).show();			        
	        	  }
	          }else{
	        	  Toast.makeText(context, "网络连接失败，请重试！", Toast.LENGTH_LONG).show();
	          }
		    	
	          
	        }catch(JSONException e1)
	        {
	          e1.printStackTrace();
			        Toast.makeText(context, "网络连接失败，请重试！", Toast.LENGTH_LONG).show();
	        }
	        
	      }else{
		        Toast.makeText(context, "网络连接失败，请重试！", Toast.LENGTH_LONG).show();
	      }
	      return;
	  }
	  
	  private void showAlert(){
		   // The dialog is shown before its content view is set, because the custom layout is
		   // installed on its window.
		   final AlertDialog dlg = new AlertDialog.Builder(context).create();
		    dlg.show();
		    Window window = dlg.getWindow();
		    window.setContentView(R.layout.alert_dialog_common);
		    TextView msg = (TextView) window.findViewById(R.id.msg_text);
		    msg.setText("删除之后将无法恢复，确认删除订单？");
		    TextView ok = (TextView) window.findViewById(R.id.ok_btn);
		    ok.setOnClickListener(new View.OnClickListener() {
		      public void onClick(View v) {
			dlg.cancel();
		       // Reads mPosition when OK is pressed to pick the order id to delete.
		       loadData(oList.get(mPosition).getOrderid());
		      }
		    });
		    TextView cancel = (TextView) window.findViewById(R.id.cancel_btn);
		    cancel.setOnClickListener(new View.OnClickListener() {
		      public void onClick(View v) {
			dlg.cancel();
		      }
		    });
	  }
}
