/*
 * Pops up a bank picker sized to MyApplication.width and requests the bank list through
 * ConnUtil.getBankList with tag 100 as soon as the views are found. The list is filled when
 * MessageHandler gets the reply. Tapping a bank returns its name and image url as "bankname" and
 * "bankimage" with RESULT_OK; tapping select_bank_view closes without a result.
 */
package com.ralrarix.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.ralrarix.app.adapter.AddInvoiceSelectBankAdapter;
import com.ralrarix.app.bean.BankMessage;
import com.ralrarix.app.dao.manage.MainManager;
import com.ralrarix.app.other.ProgressDialogs;
import com.ralrarix.app.util.ConnUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddInvoiceSelectBankActivity extends Activity {
	
	private ArrayList<BankMessage> banklist;
	private ListView listview;
	private View view;
	
	private MessageHandler messageHandler;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_bank);
		// Only the window width is overridden, to MyApplication.width.
		WindowManager.LayoutParams p = getWindow().getAttributes(); 
		p.width=MyApplication.width;
		getWindow().setAttributes(p);
		banklist =new ArrayList<BankMessage>();
		Looper looper = Looper.getMainLooper(); 
		messageHandler = new MessageHandler(looper);
		initView();
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				BankMessage msg = (BankMessage)parent.getItemAtPosition(position);
				
				Intent intent =new Intent();
				intent.putExtra("bankname", msg.getName());
				intent.putExtra("bankimage", msg.getImageurl());
				setResult(RESULT_OK, intent);
				finish();
			}
			
		});
		
		// Closing here sets no result, so the caller's RESULT_OK check fails and its current bank
		// is kept.
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}	
	
	/**
	 * 初始化控件
	 */
	public void initView(){
		listview = (ListView)findViewById(R.id.select_bank_listview);
		view = findViewById(R.id.select_bank_view);
		// The progress dialog opened here is closed by MessageHandler when the tagged reply
		// arrives.
		ProgressDialogs.commonDialog(this);
		ConnUtil.getBankList(MainManager.getInstance(this).getPushindex(), 100, messageHandler);
	}
	
	class  MessageHandler extends Handler{
		public MessageHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			//请求标识 100
			if(msg.arg2 == 100){
				if(ProgressDialogs.isShowings()){
					ProgressDialogs.clones();
				}
				//成功 1，失败0
				if(msg.arg1 == 1){
					try {
						JSONObject mJSONObject = new JSONObject(msg.obj.toString());	
						int status = mJSONObject.optInt("status");
						
						// Only status 1 rebuilds the list; any other status leaves it unchanged
						// and shows no message.
						if(status==1){
							JSONObject datajson =mJSONObject.getJSONObject("data");
							JSONArray list=datajson.getJSONArray("list");
							// Cleared first so a repeated reply replaces the list rather than
							// appending to it. A missing name or pic key throws and shows the
							// format-error toast instead.
							banklist.clear();
							for(int i=0;i<list.length();i++){
								JSONObject json = list.getJSONObject(i);
								BankMessage bk =new BankMessage();
								bk.setName(json.getString("name"));
								bk.setImageurl(json.getString("pic"));
								banklist.add(bk);
							}
							
							// A new adapter over the refilled banklist is set on each successful
							// reply.
							AddInvoiceSelectBankAdapter adapter = new AddInvoiceSelectBankAdapter(AddInvoiceSelectBankActivity.this,banklist);
							listview.setAdapter(adapter);
						}
						
					} catch (JSONException e) {
						   e.printStackTrace();
						   Toast.makeText(AddInvoiceSelectBankActivity.this, "数据格式错误", Toast.LENGTH_SHORT).show();
					}
				}else{
					String msgs = (String) msg.obj;
				
					Toast.makeText(AddInvoiceSelectBankActivity.this, msgs, Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
}
