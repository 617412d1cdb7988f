/*
 * Shows one pen submission, chosen by the "toSellId" intent extra, by requesting its detail with
 * ConnUtil.getToSellDetail in onCreate and filling the views when MessageHandler gets the reply.
 * The loading layout stays up until a reply arrives. Success reveals the contact header and a list
 * of goods, while a failure hides the list, shows the setting_network layout and toasts a retry
 * message.
 */
package com.ralrarix.app;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrarix.app.adapter.CattlePenGoodsAdapter;
import com.ralrarix.app.bean.CattlePenGoods;
import com.ralrarix.app.dao.manage.MainManager;
import com.ralrarix.app.dao.manage.UserInfoManager;
import com.ralrarix.app.util.ConnUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CattlePenMyDetilsActivity extends TitleActivity {
	private LinearLayout loading_layout;
	private LinearLayout cattle_layout;
	private LinearLayout settingn_network_layout;
	private Button back;
	private TextView name;
	private TextView phone;
	private TextView addres_province;
	private TextView particular_address;
	private TextView count;
	private ListView listview;
	/**
	 * Shared with adapter and cleared and refilled in place, so notifyDataSetChanged is enough to
	 * redraw the list.
	 */
	private ArrayList<CattlePenGoods> cgoodslist;
	private CattlePenGoodsAdapter adapter;
	private String toSellId;
	private MessageHandler messageHandler;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cattlepenmydetils);
		Looper looper=this.getMainLooper();
		messageHandler=new MessageHandler(looper);
		toSellId=getIntent().getStringExtra("toSellId");
		cgoodslist=new ArrayList<CattlePenGoods>();
		back=(Button) findViewById(R.id.cattlepenmydetil_title_back);
		loading_layout=(LinearLayout) findViewById(R.id.loading);
		cattle_layout=(LinearLayout) findViewById(R.id.cattlepenmydetil_list_layout);
		settingn_network_layout=(LinearLayout) findViewById(R.id.setting_network);
		name=(TextView) findViewById(R.id.cattlepenmydetil_name_text);
		phone=(TextView) findViewById(R.id.cattlepenmydetil_phone_text);
		addres_province=(TextView) findViewById(R.id.cattlepenmydetil_addres_province);
		particular_address=(TextView) findViewById(R.id.cattlepenmydetil_particular_address);
		count=(TextView) findViewById(R.id.cattlepenmydetil_count);
		listview=(ListView) findViewById(R.id.cattlepenmydetil_listview);
		back.setOnClickListener(new onAllclickListener());
		adapter=new CattlePenGoodsAdapter(this, cgoodslist);
		listview.setAdapter(adapter);
		// Loading is visible and content hidden until handleMessage decides; the final 100 is the
		// arg2 that handleMessage matches.
		loading_layout.setVisibility(View.VISIBLE);
		cattle_layout.setVisibility(View.GONE);
		ConnUtil.getToSellDetail(UserInfoManager.getInstance(this).getUserid(), MainManager.getInstance(this).getPushindex(),UserInfoManager.getInstance(this).getUserCode(),toSellId,messageHandler, 100);
	}
	class onAllclickListener implements View.OnClickListener{

		@Override
		public void onClick(View arg0) {
			switch (arg0.getId()) {
			case R.id.cattlepenmydetil_title_back:
				finish();
				break;
			}
		}
	
	}
	class MessageHandler extends Handler {

		public MessageHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.arg2) {
			case 100:
				// Loading is hidden for every reply to this request, whether it succeeded or not.
				loading_layout.setVisibility(View.GONE);
				if(msg.arg1==1){
					try {
						JSONObject mJSONObject=new JSONObject(msg.obj.toString());
						
						int status=mJSONObject.optInt("status");
						if(status==1){
							cattle_layout.setVisibility(View.VISIBLE);
							// Header fields use getString, so a missing key throws into the catch
							// below; views already set before the throw keep their new text while
							// the content layout is hidden.
							JSONObject data=mJSONObject.getJSONObject("data");
							name.setText(data.getString("name"));
							phone.setText(data.getString("phone"));
							addres_province.setText(data.getString("provName")+
									data.getString("cityName")+
									data.getString("areaName"));
							particular_address.setText(data.getString("address"));
							// The count is the number of entries in autos, so 3 entries show "3".
							count.setText(String.valueOf(data.getJSONArray("autos").length()));
							JSONArray autos=data.getJSONArray("autos");
							 // Clearing first keeps a repeated reply from appending duplicate
							 // rows.
							 cgoodslist.clear();
							for(int i=0;i<autos.length();i++){
								JSONObject objs=autos.getJSONObject(i);
								CattlePenGoods gds=new CattlePenGoods();
								gds.setId(objs.getString("id"));
								gds.setAutocode(objs.getString("autocode"));
								gds.setName(objs.getString("name"));
								gds.setHnum(objs.getInt("hnum"));
								gds.setSnum(objs.getInt("snum"));
							    gds.setDate(objs.getString("date"));
							    // Only pic is optional (a missing one gives an empty string); any
							    // other missing field aborts the whole parse.
							    gds.setUrlimage(objs.optString("pic"));
							    cgoodslist.add(gds);
							}
							adapter.notifyDataSetChanged();
						}else{
							cattle_layout.setVisibility(View.GONE);
							settingn_network_layout.setVisibility(View.VISIBLE);
				            Toast.makeText(CattlePenMyDetilsActivity.this, "网络连接失败，请重试！", Toast.LENGTH_LONG).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						cattle_layout.setVisibility(View.GONE);
						settingn_network_layout.setVisibility(View.VISIBLE);
						Toast.makeText(CattlePenMyDetilsActivity.this, "网络连接失败，请重试！", Toast.LENGTH_LONG).show();
					}		
				}else{
					cattle_layout.setVisibility(View.GONE);
					settingn_network_layout.setVisibility(View.VISIBLE);
		            Toast.makeText(CattlePenMyDetilsActivity.this, "网络连接失败，请重试！", Toast.LENGTH_LONG).show();
				}
				break;
			}
		}
	}
}
