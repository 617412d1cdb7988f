/*
 * Lets a user recover a password in two steps: request an SMS code for a phone number, then submit
 * phone and code. Click handlers show a progress dialog and start requests through ConnUtil.
 * MessageHandler sorts replies by arg2, 100 for code requests and 200 for the recovery submission.
 * A successful code request starts TimeCount, which locks the code button for 60 seconds. A
 * confirmed recovery opens PersonalSetPassWordActivity, and its RESULT_OK is passed back before
 * this screen finishes.
 */
package com.ralrarix.app;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrarix.app.dao.manage.MainManager;
import com.ralrarix.app.other.ProgressDialogs;
import com.ralrarix.app.util.ConnUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class RetrievePasswordActivity extends TitleActivity{

	private Button back;
	private EditText edit_phone,verify_edit;
	private TextView verify_text,registbtn;
	private int statetime;  // 0 可获取，1 倒计时中
	private MessageHandler messageHandler;
	/**
	 * Created once in initView and reused for every countdown, so calling start again restarts the
	 * same 60-second timer.
	 */
	private TimeCount time;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setpassword);
		// Bound to the main looper so that handleMessage runs on the UI thread, where it can touch
		// views and show toasts.
		messageHandler = new MessageHandler(Looper.getMainLooper());
		initView();
	}
	
	public void initView(){
		time = new TimeCount(60000, 1000);
		back = (Button) findViewById(R.id.btn_back_login);
		edit_phone = (EditText) findViewById(R.id.edit_telphone);
		verify_edit =(EditText) findViewById(R.id.verify_edit);
		verify_text =(TextView) findViewById(R.id.verify_text);
		registbtn=(TextView)findViewById(R.id.regist_btn);
		
		edit_phone.addTextChangedListener(new addTextWatcher(1));
		verify_edit.addTextChangedListener(new addTextWatcher(2));
		
		back.setOnClickListener(new onAllClickListener());
		registbtn.setOnClickListener(new onAllClickListener());
		verify_text.setOnClickListener(new onAllClickListener());
	}
	/**
	 * Re-checks the per-phone limit kept in a preferences file named after the typed number plus
	 * "passworkstates". If the stored "date" is less than 30 minutes old and "index" is at least
	 * 3, the code button stays disabled. For example, with a stored time of 10:00:00 and index 3,
	 * a call at 10:20:00 disables it. A missing or empty "date" throws ParseException, which is
	 * only logged, so the button keeps its current state.
	 */
	public void setShowBtn(){
		SimpleDateFormat formats = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
		SharedPreferences shared = getSharedPreferences(edit_phone.getText().toString()+"passworkstates", MODE_PRIVATE);
		Calendar ca = Calendar.getInstance();//得到一个Calendar的实例
		try {
			Date date = formats.parse(shared.getString("date", ""));
			ca.setTime(date);
			ca.add(Calendar.MINUTE, 30);
			// Comparing the formatted strings works because the fixed-width, year-first pattern
			// sorts the same way the times do.
			if(formats.format(ca.getTime()).compareTo(formats.format(new Date()))>=0){
				// When "index" is absent, the default of 1 keeps the button enabled.
				if(shared.getInt("index", 1)>=3){
					verify_text.setEnabled(false);
				}else{
					verify_text.setEnabled(true);
				}
			}else{
				verify_text.setEnabled(true);
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}  
	}
	
	class TimeCount extends CountDownTimer {  
        public TimeCount(long millisInFuture, long countDownInterval) {  
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔  
        }  
        @Override  
        public void onFinish() {//计时完毕时触发  
        	// The label reads "get verification code".
        	verify_text.setText("获取验证码");//重新设置获取验证码文本
            verify_text.setTextColor(getResources().getColor(R.color.e3474b));
            verify_text.setEnabled(true);
            statetime=0;
            setShowBtn();
        }  
        @Override  
        public void onTick(long millisUntilFinished){//计时过程显示  
        	// Runs once per second. For example, 59000 ms left shows "59 秒", and statetime 1
        	// blocks both resends and the phone watcher from re-enabling the button.
        	verify_text.setEnabled(false);
        	verify_text.setText(millisUntilFinished / 1000+" 秒");
            verify_text.setTextColor(getResources().getColor(R.color.c2));
            statetime=1;
        }  
    }  
	
	
	/**
	 * 文本改变监听
	 * @param state 1 手机，2 验证码
	 */
	class addTextWatcher implements TextWatcher{
		int state;
		
		addTextWatcher(int state){
			this.state = state;
		}
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		
		@Override
		public void afterTextChanged(Editable paramEditable) {
			// For the phone field, the code button is enabled only for an input of at least 11
			// characters with no countdown running. Otherwise it is disabled and greyed out.
			if(state == 1){
				if(edit_phone.getText().toString().length()>=11 && statetime == 0){
					verify_text.setTextColor(getResources().getColor(R.color.e3474b));
					verify_text.setEnabled(true);
				}else{
					verify_text.setEnabled(false);
					verify_text.setTextColor(getResources().getColor(R.color.c4));
				}
			}else{
				// The submit button needs a code of at least 4 characters.
				if(verify_edit.getText().toString().length()>=4){
					registbtn.setEnabled(true);
				}else{
					registbtn.setEnabled(false);
				}
			}
		}
		
	}
	
	/**
	 * 全部点击事件
	 * 
	 */
	class onAllClickListener implements View.OnClickListener {

		@Override
		public void onClick(View arg0) {

			switch (arg0.getId()) {
			case R.id.btn_back_login:
				finish();
				break;
			case R.id.verify_text:// 发送验证码
				// Ignores taps while a countdown is running, even if the view is still clickable.
				if (statetime == 0) {
					ProgressDialogs.commonDialog(RetrievePasswordActivity.this);
					ConnUtil.getVerifyCode(
							edit_phone.getText().toString(), MainManager.getInstance(RetrievePasswordActivity.this).getPushindex(),
							100, 2, messageHandler);
				}
				break;
			case R.id.regist_btn:
				// Sends phone, code and push index with the tag 200, which MessageHandler matches
				// in arg2.
				ProgressDialogs.commonDialog(RetrievePasswordActivity.this);
				ConnUtil.getFindPassword(edit_phone.getText().toString(), verify_edit.getText().toString(),MainManager.getInstance(RetrievePasswordActivity.this).getPushindex(),
						200, messageHandler);
				break;
			default:
				break;
			}
		}
	}
	
	
	/**
	 * 消息处理
	 * 
	 */
	class MessageHandler extends Handler {
		public MessageHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {

			
			// Both branches first close the progress dialog, then treat arg1 == 1 as a received
			// body. They read msg.obj as JSON whose top-level "status" must be 1 before the nested
			// "data.status" is examined.
			if (msg.arg2 == 100) {
				if (ProgressDialogs.isShowings()) {
					ProgressDialogs.clones();
				}
				if (msg.arg1 == 1) {
					
					try {
						JSONObject obJSONObject = new JSONObject(msg.obj.toString());
						int index = obJSONObject.optInt("status");
						if (index == 1) {
							JSONObject data = obJSONObject.getJSONObject("data");
							// Data status 100 means the SMS was sent, and only then does the
							// countdown start. Status 2 means the phone is unregistered, and any
							// other value means too many attempts.
							if (data.getInt("status") == 100) {
								Toast.makeText(RetrievePasswordActivity.this, "短信已发送", Toast.LENGTH_LONG).show();
								time.start();
							} else if(data.getInt("status") == 2){
								Toast.makeText(RetrievePasswordActivity.this, "该手机号未注册!", Toast.LENGTH_LONG).show();
							}else{
								Toast.makeText(RetrievePasswordActivity.this, "尝试次数过多，请6小时后重试获取验证码", Toast.LENGTH_LONG).show();
							}
						}else{
							Toast.makeText(RetrievePasswordActivity.this, R.string.str_connectfailure, Toast.LENGTH_LONG).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(RetrievePasswordActivity.this, R.string.str_connectfailure, Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(RetrievePasswordActivity.this, R.string.str_connectfailure, Toast.LENGTH_LONG).show();
				}
			}
			
			
			if (msg.arg2 == 200) {
				if (ProgressDialogs.isShowings()) {
					ProgressDialogs.clones();
				}
				if (msg.arg1 == 1) {
					
					try {
						JSONObject obJSONObject = new JSONObject(msg.obj.toString());
						int index = obJSONObject.optInt("status");
						if (index == 1) {
							JSONObject data = obJSONObject.getJSONObject("data");
							// Data status 1 means the phone is not registered. Status 2 means the
							// code was accepted, and any other value means the code was wrong.
							if (data.getInt("status") == 1) {
								Toast.makeText(RetrievePasswordActivity.this, "非注册会员，请先注册", Toast.LENGTH_LONG).show();
							}
							else if(data.getInt("status") == 2){
								Intent intent = new Intent(RetrievePasswordActivity.this,PersonalSetPassWordActivity.class);
								intent.putExtra("phone", edit_phone.getText().toString());
								// Request code 100 is the one onActivityResult checks.
								startActivityForResult(intent, 100);
							}else{
								Toast.makeText(RetrievePasswordActivity.this, "验证码出错", Toast.LENGTH_LONG).show();
							}
						}else{
							Toast.makeText(RetrievePasswordActivity.this, R.string.str_connectfailure, Toast.LENGTH_LONG).show();
						}
					} catch (JSONException e) {
						// Unlike the code-request branch, a malformed body here shows no toast.
						e.printStackTrace();
					}
				} else {
					Toast.makeText(RetrievePasswordActivity.this, R.string.str_connectfailure, Toast.LENGTH_LONG).show();
				}
			}
			
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards a successful password reset to this screen's caller and closes the screen.
		if (requestCode == 100 && resultCode ==RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}
	}
	
	@Override
	protected void onDestroy() {
		if (time != null) {
			// Stops the timer so that onTick and onFinish do not update views after the activity
			// is gone.
			time.cancel();
		}
		super.onDestroy();
	}

}
