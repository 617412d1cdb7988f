/*
 * Shows a confirmation screen for cancelling one order. The user must tap one of three reason rows
 * before confirming. Confirming sends the order id, status 1, the chosen reason text and the flag
 * field to ConnUtil.reviseOrderStatus along with messageHandler. Each reply reaching
 * MessageHandler closes the progress dialog and goes to jsonData. On a confirmed success, jsonData
 * refreshes MyApplication.orderActivity if it is set, returns RESULT_OK and closes; every other
 * outcome shows a retry toast.
 */
package com.ralrarix.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrarix.app.dao.manage.MainManager;
import com.ralrarix.app.dao.manage.UserInfoManager;
import com.ralrarix.app.other.ProgressDialogs;
import com.ralrarix.app.util.ConnUtil;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ResourceAsColor")
public class CancelOrderPopupWindow extends Activity implements View.OnClickListener {
	
	private final String TAG = "CancelOrderPopupWindow";
	
	private TextView  no, yes;
	
	private TextView reason1, reason2, reason3, reason1_text, reason2_text, reason3_text;
	private RelativeLayout relativeLayout1, relativeLayout2, relativeLayout3;
	
	/**
	 * Trimmed label of the reason row last tapped; it is null until a row is chosen, and the yes
	 * button refuses to submit while it is null or empty.
	 */
	private String reason;
	
	private String orderid;
	
	private int index;
	
	private int flag = 100;
	
    private Context mSelf;
	
	private MessageHandler messageHandler;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cancel_phone_layout);
		initView();
	}
	
	/**
	 * Reads the order id from the launching intent and routes all five clickable views to this
	 * activity's onClick; it must run after setContentView so findViewById can resolve the views.
	 */
	private void initView(){
		orderid = getIntent().getStringExtra("orderid");
		index = getIntent().getIntExtra("index", 0);
		Log.e("", "orderid:" + orderid);
		Log.e("", "index:" + index);

		mSelf = this;
		// Binding the handler to the main looper makes jsonData's toasts and finish() run on the
		// UI thread, whatever thread posts the reply.
		Looper looper = Looper.getMainLooper();
		messageHandler = new MessageHandler(looper);

		no = (TextView)findViewById(R.id.no);
		yes = (TextView)findViewById(R.id.yes);
		reason1 = (TextView)findViewById(R.id.reason1);
		reason1_text = (TextView)findViewById(R.id.reason1_text);
		reason2 = (TextView)findViewById(R.id.reason2);
		reason2_text = (TextView)findViewById(R.id.reason2_text);
		reason3 = (TextView)findViewById(R.id.reason3);
		reason3_text = (TextView)findViewById(R.id.reason3_text);
		
		relativeLayout1 = (RelativeLayout)findViewById(R.id.relativeLayout1);
		relativeLayout2 = (RelativeLayout)findViewById(R.id.relativeLayout2);
		relativeLayout3 = (RelativeLayout)findViewById(R.id.relativeLayout3);

		relativeLayout1.setOnClickListener(this);
		relativeLayout2.setOnClickListener(this);
		relativeLayout3.setOnClickListener(this);
		no.setOnClickListener(this);
		yes.setOnClickListener(this);
	}
	
	/**
	 * Opens the progress dialog only when none is showing, so repeated taps on yes don't stack
	 * dialogs; MessageHandler closes it once a reply arrives.
	 */
	public void loadData(int status){
		if(!ProgressDialogs.isShow()){
        ProgressDialogs.commonDialog(mSelf);
		}
		ConnUtil.reviseOrderStatus(UserInfoManager.getInstance(mSelf).getUserid(), 
				MainManager.getInstance(mSelf).getPushindex() , 
				UserInfoManager.getInstance(mSelf).getUserCode(), 
				orderid, status, reason, flag, messageHandler);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.no:
			finish();
			break;
		case R.id.yes:
			// Blocks submission until a reason row has been tapped; the toast asks the user to
			// pick a cancellation reason.
			if(reason == null || "".equals(reason)){
				Toast.makeText(mSelf, "请选择取消原因！", Toast.LENGTH_LONG).show();
			}else{
				loadData(1);
			}
			break;
		case R.id.relativeLayout1:
			// Tapping a row stores its label as the reason, shows only that row's marker and
			// colours only its text red, so exactly one row looks chosen; the other two cases
			// mirror this.
			reason = reason1_text.getText().toString().trim();
			reason1.setVisibility(View.VISIBLE);
			reason2.setVisibility(View.GONE);
			reason3.setVisibility(View.GONE);
			reason1_text.setTextColor(getResources().getColor(R.color.red_alert_warn_color));
			reason2_text.setTextColor(getResources().getColor(R.color.text_color));
			reason3_text.setTextColor(getResources().getColor(R.color.text_color));
			break;
		case R.id.relativeLayout2:
			reason = reason2_text.getText().toString().trim();
			reason2.setVisibility(View.VISIBLE);
			reason1.setVisibility(View.GONE);
			reason3.setVisibility(View.GONE);
			reason2_text.setTextColor(getResources().getColor(R.color.red_alert_warn_color));
			reason1_text.setTextColor(getResources().getColor(R.color.text_color));
			reason3_text.setTextColor(getResources().getColor(R.color.text_color));
			break;
		case R.id.relativeLayout3:
			reason = reason3_text.getText().toString().trim();
			reason3.setVisibility(View.VISIBLE);
			reason1.setVisibility(View.GONE);
			reason2.setVisibility(View.GONE);
			reason3_text.setTextColor(getResources().getColor(R.color.red_alert_warn_color));
			reason1_text.setTextColor(getResources().getColor(R.color.text_color));
			reason2_text.setTextColor(getResources().getColor(R.color.text_color));
			break;

		default:
			break;
		}
	}

	/**
	 * flag and msg come from the message's arg2 and arg1. Success needs msg == 1, top-level status
	 * 1 and status 1 inside the data object. A missing data object throws JSONException and ends
	 * in the same retry toast as the other failures.
	 */
	public void jsonData(int flag, int msg,String data){
		if(msg == 1){
			try {
				JSONObject mJSONObject = new JSONObject(data);
				int status = mJSONObject.optInt("status");
				Log.e(TAG, "status:" + status);
				if(status == 1){
					JSONObject  json = mJSONObject.getJSONObject("data");
					Log.e(TAG, "json:" + json);
					int statuss = json.optInt("status");
					if(statuss == 1){
						Toast.makeText(mSelf, "取消订单成功！", Toast.LENGTH_LONG).show();
						// Refreshes the order screen held by the application, if one exists,
						// before handing RESULT_OK back to the caller.
						if(MyApplication.orderActivity != null)
						  MyApplication.orderActivity.refreshData();
						 setResult(Activity.RESULT_OK);
						 finish();
					}else{
						Toast.makeText(mSelf, "网络连接失败，请重试！", Toast.LENGTH_LONG).show();
					}
				}else{
					Toast.makeText(mSelf, "网络连接失败，请重试！", Toast.LENGTH_LONG).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(mSelf, "网络连接失败，请重试！", Toast.LENGTH_LONG).show();
			}
		}else{
			Toast.makeText(mSelf, "网络连接失败，请重试！", Toast.LENGTH_LONG).show();
		}
	}
	
	class MessageHandler extends Handler {
        public MessageHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
        	// The dialog opened by loadData is dismissed before the outcome is handled, so it also
        	// closes on failures.
        	if(ProgressDialogs.isShow()){
        	   ProgressDialogs.clones();
        	}
        	jsonData(msg.arg2, msg.arg1, msg.obj.toString());
        }
	}
	
	

}
