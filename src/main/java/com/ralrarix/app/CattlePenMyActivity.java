/*
 * Shows the user's consignment list. onCreate shows a loading layout and requests the list through
 * ConnUtil.getToSellList with tag 100. The main-looper MessageHandler parses the reply into
 * sendselllist, which the inner adapter reads by position. A flag in the reply selects one of two
 * status banners or the summary layout. A dialog appears only on the first visit, tracked in
 * shared preferences, and returning from the apply screen with RESULT_OK repeats the same request.
 */
package com.ralrarix.app;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrarix.app.bean.SendSell;
import com.ralrarix.app.dao.manage.MainManager;
import com.ralrarix.app.dao.manage.UserInfoManager;
import com.ralrarix.app.util.BitmapManager;
import com.ralrarix.app.util.ConnUtil;
import com.ralrarix.app.view.CattlePenListDiaog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的寄卖单页面
 * 
 */
public class CattlePenMyActivity extends TitleActivity{
	private Button back,send_sell;
	private MessageHandler messageHandler;
	private ListView extendedlist;
	private BaseAdapter mBaseAdapter;
	private LinearLayout penmy_layout,loading_layout,settingn_network_layout;
	private LinearLayout state_layout,state_layout2;
	private TextView total_text;
	/**
	 * Shared by the handler, which clears and refills it, and the adapter, which reads it by
	 * position.
	 */
	private ArrayList<SendSell> sendselllist;
	private ImageView state_image;
	private TextView state_name;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cattlepenmy_activity);
		
		//初始化连接以及布局
		Looper looper = Looper.getMainLooper();
		messageHandler = new MessageHandler(looper);
		back = (Button)findViewById(R.id.back);
		extendedlist = (ListView)findViewById(R.id.extendedlist);
		state_layout = (LinearLayout)findViewById(R.id.state_layout);
		total_text = (TextView)findViewById(R.id.total_text);
		send_sell = (Button)findViewById(R.id.send_sell);
		state_layout2 = (LinearLayout)findViewById(R.id.state_layout2);
		state_image = (ImageView)findViewById(R.id.state_image);
		state_name = (TextView)findViewById(R.id.state_name);
		penmy_layout = (LinearLayout)findViewById(R.id.penmy_layout);
		loading_layout = (LinearLayout)findViewById(R.id.loading_layout);
		settingn_network_layout = (LinearLayout)findViewById(R.id.settingn_network_layout);
		sendselllist = new ArrayList<SendSell>();
		
		// This uses the inner CattlePenAdapter defined below, which reads sendselllist directly.
		mBaseAdapter = new CattlePenAdapter(this);
		extendedlist.setAdapter(mBaseAdapter);
		
		send_sell.setOnClickListener(new onAllclickListener());
		back.setOnClickListener(new onAllclickListener());
		// The loading layout stays visible until the handler receives the reply tagged 100.
		loading_layout.setVisibility(View.VISIBLE);
		penmy_layout.setVisibility(View.GONE);
		ConnUtil.getToSellList(UserInfoManager.getInstance(this).getUserid(),MainManager.getInstance(this).getPushindex(),
				UserInfoManager.getInstance(CattlePenMyActivity.this).getUserCode(),messageHandler,100);
		
		//第一次进来时弹出对话框
		SharedPreferences shared=getSharedPreferences("cattlepenstate", 0);
		// A missing key reads as 0, marking the first visit. The flag is committed as 1 before the
		// dialog is shown, so later visits skip it.
		if (shared.getInt("statelist", 0) == 0) {
			SharedPreferences.Editor localEditor = shared.edit();
			localEditor.putInt("statelist", 1);
			localEditor.commit();
			CattlePenListDiaog cattle = new CattlePenListDiaog(CattlePenMyActivity.this) {
			};
			cattle.show();
		}
		
	}
	/**
	 * One listener class serves both buttons and dispatches on the clicked view's id.
	 */
	class onAllclickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back:
				finish();
				break;
			case R.id.send_sell:
				Intent intent = new Intent(CattlePenMyActivity.this,CattlePenMyApplySendActivity.class);
				// onActivityResult reloads the list when this screen returns RESULT_OK.
				startActivityForResult(intent, 100);
				break;
		
			default:
				break;
			}
		}
		
	}

	public class CattlePenAdapter extends BaseAdapter{
		
		private LayoutInflater mInflater;
		private Context context;
		
		private BitmapManager bmpManager;
		public CattlePenAdapter(Context context) {
			this.context = context;
			this.mInflater = LayoutInflater.from(this.context);
			this.bmpManager = new BitmapManager(R.drawable.load);
		}

		@Override
		public int getCount() {
			// Returns 0 for a null or empty list, so the list view shows no rows before the first
			// reply.
			return (sendselllist != null && sendselllist.size() > 0) ? sendselllist.size():0;
		}

		@Override
		public Object getItem(int position) {
			return sendselllist.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0; rows are told apart only by position.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row inflates its layout once and caches its child views in the tag. Recycled
			// rows reuse that holder instead of searching for the views again.
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.cattlepenmyextended_item, null);
				holder.goods_name = (TextView)convertView.findViewById(R.id.goods_name);
				holder.goods_describe = (TextView)convertView.findViewById(R.id.goods_describe);
				holder.storeNum = (TextView)convertView.findViewById(R.id.storeNum);
				holder.num = (TextView)convertView.findViewById(R.id.num);
				holder.time = (TextView)convertView.findViewById(R.id.time);
				holder.goods_image = (ImageView) convertView.findViewById(R.id.goods_image);
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder)convertView.getTag();
			}
			holder.goods_name.setText(sendselllist.get(position).getName());
			holder.goods_describe.setText(sendselllist.get(position).getAutocode());
			holder.storeNum.setText("库存 "+sendselllist.get(position).getStoreNum());
			holder.num.setText("销量 "+sendselllist.get(position).getNum());
			holder.time.setText("有效至 "+sendselllist.get(position).getDate());
			// The row's pic is loaded into its image view through the BitmapManager created in the
			// constructor.
			bmpManager.loadBitmap(sendselllist.get(position).getPic(), holder.goods_image);
			return convertView;
		}
		
	}
	private static class ViewHolder {
		private TextView goods_name,goods_describe,time,storeNum,num;
		private ImageView goods_image;
	}
	class MessageHandler extends Handler {
		public MessageHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			// Only replies tagged 100 are handled, matching the tag given to getToSellList in
			// onCreate and onActivityResult.
			if(msg.arg2 == 100){
				// The loading layout is swapped for the content layout whatever the outcome, so a
				// failure shows the network layout in its place.
				loading_layout.setVisibility(View.GONE);
				penmy_layout.setVisibility(View.VISIBLE);
				if (msg.arg1 == 1) {
					settingn_network_layout.setVisibility(View.GONE);
					try {
						JSONObject mJSONObject = new JSONObject(msg.obj.toString());
						int status = mJSONObject.optInt("status");
						if(status == 1){
							JSONObject data = mJSONObject.getJSONObject("data");
							// The list is cleared before refilling, so a reload after the apply
							// screen replaces the old entries instead of adding to them.
							sendselllist.clear();
							int flag = data.getInt("flag");
							// Flag 0 and 1 each show a banner with its own image and text, and 2
							// shows the normal state layout. Any other value leaves both layouts
							// as they were.
							if (flag == 0) {
								state_layout2.setVisibility(View.VISIBLE);
								state_layout.setVisibility(View.GONE);
								state_image.setImageResource(R.drawable.pic_pound);
								state_name.setText("启禀黄上，国库告急");
							}else if (flag == 1) {
								state_layout2.setVisibility(View.VISIBLE);
								state_layout.setVisibility(View.GONE);
								state_image.setImageResource(R.drawable.pic_off);
								state_name.setText("您的商品即将推出...");
							}else if (flag == 2) {
								state_layout2.setVisibility(View.GONE);
								state_layout.setVisibility(View.VISIBLE);
							}
							// A missing "autos" array throws, which takes the catch branch and
							// shows the network layout.
							JSONArray autos = data.getJSONArray("autos");
							for (int j = 0; j < autos.length(); j++) {
								JSONObject autosobj = autos.getJSONObject(j);
								SendSell sele = new SendSell();
								sele.setId(autosobj.optString("id"));
								sele.setName(autosobj.optString("name"));
								sele.setAutocode(autosobj.optString("autocode"));
								sele.setDate(autosobj.optString("date"));
								sele.setNum(autosobj.optString("num"));
								sele.setStoreNum(autosobj.optString("storeNum"));
								sele.setPic(autosobj.optString("pic"));
								sendselllist.add(sele);
							}
							mBaseAdapter.notifyDataSetChanged();
							// "kind" gives the order count in the summary. For example, 3 reads
							// "当前您在牛栏里共寄售了3单".
							total_text.setText("当前您在牛栏里共寄售了"+data.getInt("kind")+"单");
							if (mBaseAdapter !=null & sendselllist !=null && sendselllist.size()>0) {								
								mBaseAdapter.notifyDataSetChanged();
							}
						} else {
							// A status other than 1 is handled the same as a failed request: the
							// network layout and a retry toast.
							settingn_network_layout.setVisibility(View.VISIBLE);
							Toast.makeText(CattlePenMyActivity.this, "网络连接失败，请重试！", Toast.LENGTH_LONG).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						settingn_network_layout.setVisibility(View.VISIBLE);
						Toast.makeText(CattlePenMyActivity.this, "网络连接失败，请重试！", Toast.LENGTH_LONG).show();
					}
				} else {
					settingn_network_layout.setVisibility(View.VISIBLE);
					Toast.makeText(CattlePenMyActivity.this, "网络连接失败，请重试！", Toast.LENGTH_LONG).show();
				}
			}
		}
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK return from the apply screen, request code 100, reloads the list;
		// cancelling leaves it unchanged.
		if (requestCode == 100 && resultCode == RESULT_OK) {
			ConnUtil.getToSellList(UserInfoManager.getInstance(this).getUserid(),MainManager.getInstance(this).getPushindex(),
					UserInfoManager.getInstance(CattlePenMyActivity.this).getUserCode(),messageHandler,100);
		}
	}
}
