/*
 * Binds a phone number to the signed-in account in three requests, and all their replies come back
 * to one main-thread MessageHandler. Typing an 11-character number sends a bind check (100), and a
 * good reply turns on the code button. Clicking that button asks for an SMS code (200), and a good
 * reply starts a 60-second countdown. Typing a 6-character code with an 11-character number sends
 * the bind request (300). The handler branches on msg.arg2 and parses the reply when arg1 is 1,
 * and the rechecked flag limits a failed check to one resend.
 */
package com.ralrarix.app.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrarix.app.MyApplication;
import com.ralrarix.app.R;
import com.ralrarix.app.dao.manage.MainManager;
import com.ralrarix.app.dao.manage.UserInfoManager;
import com.ralrarix.app.other.ProgressDialogs;
import com.ralrarix.app.util.ConnUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 绑定手机对话框
 */
public class BindingPhoneDialog extends Dialog implements OnClickListener {
	protected TextView verification_button,toast_view;
	protected EditText edit_phones,verification_edit;
	private LayoutInflater factory;
	private Context context;
	/**
	 * Built on the main looper in the constructor, so replies can touch the views.
	 */
	private MessageHandler messageHandler;
	private TimeCount time;
	private ImageView image_view;
	/** Set when a failed bind check has been sent again, so that it is sent only once more. */
	private boolean rechecked;

	public BindingPhoneDialog(Context context) {
		super(context, R.style.Transparent);
		this.context = context;
		Looper looper = Looper.getMainLooper();
		messageHandler = new MessageHandler(looper);
		factory = LayoutInflater.from(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(factory.inflate(R.layout.layout_binding_dialog, null));
		// Width comes from MyApplication.width, and the height keeps the window's value.
		WindowManager.LayoutParams p = getWindow().getAttributes();
		p.width = MyApplication.width;
		getWindow().setAttributes(p);
		// A 60-second countdown ticking each second; it starts only after a successful code reply.
		time = new TimeCount(60000, 1000);
		edit_phones = (EditText) findViewById(R.id.phone_binding_edit_phones);
		toast_view=  (TextView) findViewById(R.id.phone_binding_toast_view);
		verification_edit = (EditText) findViewById(R.id.phone_binding_verification_edit);
		verification_button = (TextView) findViewById(R.id.phone_binding_verification_button);
		image_view = (ImageView) findViewById(R.id.phone_binding_image);
		verification_button.setOnClickListener(this);
		// State 1 handles the phone field and state 0 the code field.
		edit_phones.addTextChangedListener(new addTextWatcher(1));
		verification_edit.addTextChangedListener(new addTextWatcher(0));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.phone_binding_verification_button: // 获取验证码
			ProgressDialogs.commonDialog(context);
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// The device id from TelephonyManager goes with the number in the code request.
			String imeis = tm.getDeviceId();
			ConnUtil.getVerifyCode(edit_phones.getText().toString(), imeis,200, 0, messageHandler);

			break;
		}
	}
	
	/**
	 *重新登录
	 */
	public void anewLogin(){
		
	}
	
	/**
	 *退出
	 */
	public void exitdialog(){
		
	}

	class addTextWatcher implements TextWatcher {
		int statee;
		addTextWatcher(int state){
			statee=state;
		}

		@Override
		public void afterTextChanged(Editable s) {
			if(statee==1){
				// Any number not starting with 1 is reset to "1". This setText runs the watcher
				// again, which then sees length 1 and disables the code button.
				if ( edit_phones.getText().toString().length()>=1&&!edit_phones.getText().toString().substring(0, 1).equals("1")) {
					edit_phones.setText("1");
					edit_phones.setSelection(edit_phones.getText().length());
				}
				if (edit_phones.getText().toString().length() == 11) {
					// A fresh 11-character entry clears rechecked, so its check may be resent once
					// after a failure.
					rechecked = false;
					if (!ProgressDialogs.isShow()) {
						ProgressDialogs.commonDialog(context);
					}
					ConnUtil.getCheckBindPhone(UserInfoManager.getInstance(
							context).getUserid(), UserInfoManager.getInstance(
							context).getUserCode(), MainManager.getInstance(
							context).getPushindex(), edit_phones.getText()
							.toString(), messageHandler,100);
				}else {
					// Any other length greys out and disables the code button until a check
					// succeeds.
					verification_button.setTextColor(context.getResources().getColor(R.color.light_gray));
					verification_button.setEnabled(false); // 设置不可以点击
				}
			}else {
				// The bind request goes only when the code has 6 characters and the number 11,
				// e.g. typing the sixth code digit sends it.
				if(verification_edit.getText().toString().length()==6&&edit_phones.getText().toString().length()==11){
					ConnUtil.getbindPhone(UserInfoManager.getInstance(context).getUserid(),MainManager.getInstance(context).getPushindex(), UserInfoManager.getInstance(context).getUserCode(),
							edit_phones.getText().toString(), verification_edit.getText().toString(),messageHandler,300);
				}
			}
			
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,int count) {
		}

	}
	
	/**
	 * Drives the code button's label and enabled state while the wait for the SMS code runs.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕
			verification_button.setText("获取验证码");
			verification_button.setTextColor(context.getResources().getColor(R.color.orange_blood));
			verification_button.setEnabled(true);

		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程
			// Keeps the button off while counting, e.g. 42000 ms left shows "42 秒".
			verification_button.setEnabled(false);
			verification_button.setText(millisUntilFinished / 1000 + " 秒");
			verification_button.setTextColor(context.getResources().getColor(R.color.light_gray));
		}

	}
	
	@Override
	protected void onStop() {
		// Stops the countdown so it no longer updates the button after the dialog stops.
		time.cancel();
		super.onStop();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press event calls exitdialog. Returning false leaves the key
		// unconsumed.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			exitdialog();
		}
		return false;
	}

	class MessageHandler extends Handler {

		public MessageHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			// Each reply first closes any progress dialog opened for its request.
			if (ProgressDialogs.isShow()) {
				ProgressDialogs.clones();
			}
			if(msg.arg2==100){
				if (msg.arg1 == 1) {
					JSONObject jsonObject;
					try {
						jsonObject = new JSONObject(msg.obj.toString());
						// For the check reply an outer status other than 1 does nothing, while the
						// code and bind replies show the server failure text in that case.
						int status =jsonObject.getInt("status");
						if(status==1){
							JSONObject data =jsonObject.getJSONObject("data");
							// Inner status 0 marks the number as free: correct icon, hint hidden
							// and code button enabled. Inner status 1 shows the taken-number hint
							// with a link.
							if(data.optInt("status")==0){
								image_view.setImageResource(R.drawable.ico_correct);
								toast_view.setVisibility(View.GONE);
								verification_button.setEnabled(true);
								verification_button.setTextColor(context.getResources().getColor(R.color.orange_blood));// orange_blood
							}else if(data.optInt("status")==1){
								toast_view.setVisibility(View.VISIBLE);
								settext(toast_view,"重新登录");
								image_view.setImageResource(R.drawable.ico_errot);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
				}else {
					// After a failed check, the request is sent once more while the dialog shows
					// and the phone field still holds 11 characters.
					if ( edit_phones.getText().toString().length()==11 && isShowing() && !rechecked) {
						// Set before resending, so a second failure does not send again.
						rechecked = true;
						if (!ProgressDialogs.isShow()) {
							ProgressDialogs.commonDialog(context);
						}
						ConnUtil.getCheckBindPhone(UserInfoManager.getInstance(
								context).getUserid(), UserInfoManager.getInstance(
								context).getUserCode(), MainManager.getInstance(
								context).getPushindex(), edit_phones.getText()
								.toString(), messageHandler,100);
						Toast.makeText(context, R.string.server_fail, Toast.LENGTH_LONG).show();// 提示
					}
					
				}
			}
			if(msg.arg2==200){
				if (ProgressDialogs.isShowings()) {
					ProgressDialogs.clones();
				}
				if (msg.arg1 == 1) {
					JSONObject jsonObject;
					try {
						jsonObject = new JSONObject(msg.obj.toString());
						int status =jsonObject.optInt("status");
						if(status==1){
							jsonObject = jsonObject.getJSONObject("data");
							// Inner status 100 means the SMS went out and starts the countdown.
							// Any other inner value shows the retry-limit message.
							if(jsonObject.getInt("status")==100){
								Toast.makeText(context, "短信已发送", Toast.LENGTH_LONG).show();
								time.start(); // 开始读时
							}else {
								Toast.makeText(context, "尝试次数过多，请6小时后重试获取验证码", Toast.LENGTH_LONG).show();
							}
							
						}else {
							Toast.makeText(context, R.string.server_fail, Toast.LENGTH_LONG).show();// 提示
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else{
					Toast.makeText(context, R.string.server_fail, Toast.LENGTH_LONG).show();// 提示
				}
			}
			
			if(msg.arg2==300){
				if (ProgressDialogs.isShowings()) {
					ProgressDialogs.clones();
				}
				if (msg.arg1 == 1) {
					JSONObject jsonObject;
					try {
						jsonObject = new JSONObject(msg.obj.toString());
						int status =jsonObject.optInt("status");
						if(status==1){
							jsonObject = jsonObject.getJSONObject("data");
							// Inner status 1 saves the number to UserInfoManager and closes the
							// dialog. -1 means a wrong code, and other values mean a general
							// failure.
							if(jsonObject.getInt("status")==1){
								UserInfoManager.getInstance(context).setBindPhone(edit_phones.getText().toString());
								Toast.makeText(context, "绑定成功!", Toast.LENGTH_LONG).show();
								dismiss();
							}else if(jsonObject.getInt("status")==-1){
								Toast.makeText(context, "验证码输入错误!", Toast.LENGTH_LONG).show();
							}else {
								Toast.makeText(context, "绑定失败，请重试", Toast.LENGTH_LONG).show();
							}
							
						}else {
							Toast.makeText(context, R.string.server_fail, Toast.LENGTH_LONG).show();// 提示
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else{
					// An arg1 other than 1 shows the server failure text.
					Toast.makeText(context, R.string.server_fail, Toast.LENGTH_LONG).show();// 提示
				}
			}
			
		}
	}
	
	public void settext(TextView textview, String textview_data) {
		// Fixed prefix text, then the given string appended as a red underlined link that calls
		// anewLogin.
		textview.setText("该手机号已被注册或绑定，");
		SpannableString spStr = new SpannableString(textview_data);
		spStr.setSpan(new ClickableSpan() {
			@Override
			public void updateDrawState(TextPaint ds) {
				super.updateDrawState(ds);
				ds.setColor(Color.RED);
				ds.setUnderlineText(true);
			}

			@Override
			public void onClick(View widget) {
				Log.d("","onTextClick........");
				anewLogin();
			}
		}, 0, textview_data.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		// LinkMovementMethod is what lets the ClickableSpan receive taps, and the transparent
		// highlight hides the tap colour.
		textview.setHighlightColor(Color.TRANSPARENT);
		textview.append(spStr);
		textview.setMovementMethod(LinkMovementMethod.getInstance());
	}
	
}
