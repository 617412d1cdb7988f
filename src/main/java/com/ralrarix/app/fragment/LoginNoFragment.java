/*
 * Runs a phone-number login with no password: the user types an 11-digit number, requests an SMS
 * code, enters it and submits. Click listeners send both requests through ConnUtil with
 * messageHandler. The handler, bound to the main looper, tells the two replies apart by msg.arg2:
 * 100 for the code request and 200 for the login. A successful code reply starts the 60-second
 * TimeCount, and when it finishes setShowBtn uses preferences saved per number to decide whether
 * the code button may be used again. A successful login saves the entered values, parses the user
 * data and finishes the activity with RESULT_OK.
 */
package com.ralrarix.app.fragment;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrarix.app.R;
import com.ralrarix.app.dao.manage.MainManager;
import com.ralrarix.app.other.ProgressDialogs;
import com.ralrarix.app.util.ConnUtil;
import com.ralrarix.app.util.ParseJSONDate;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginNoFragment extends BaseFragment {

	private TextView verify_text, registbtn;
	private UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");
	
	private EditText edit_phone,verify_edit;
	private Button back;
	private TimeCount time;
	
	 //负责线程间通信的Handler
    private LoginNoFragment.MessageHandler messageHandler;
	@Override
	public View setContentView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_login_no, container,false);
		Looper mainLooper = Looper.getMainLooper();//主线程的Looper对象
		// Binding the handler to the main looper lets handleMessage update views and show toasts
		// even when a reply is posted from another thread.
		messageHandler = new LoginNoFragment.MessageHandler(mainLooper);
		initView(view);

		return view;
	}

	private void initView(View view) {
		back = (Button) view.findViewById(R.id.btn_back);
		edit_phone=(EditText) view.findViewById(R.id.edit_phone);
		verify_edit=(EditText) view.findViewById(R.id.verify_edit);
		verify_text=(TextView) view.findViewById(R.id.verify_text);
		registbtn=(TextView) view.findViewById(R.id.registbtn);
		
		back.setOnClickListener(new onAllClickListener());
		verify_text.setOnClickListener(new onAllClickListener());
		registbtn.setOnClickListener(new onAllClickListener());
		// The int picks which field the shared watcher class checks: 1 for the phone field, 2 for
		// the code field.
		edit_phone.addTextChangedListener(new addTextWatcher(1));
		verify_edit.addTextChangedListener(new addTextWatcher(2));
		// Created once here and restarted after each successful code request; onDestroy cancels it
		// so its callbacks stop touching views after teardown.
		time = new TimeCount(60000, 1000);//60秒倒计时
	}
	class addTextWatcher implements TextWatcher
	{
		int state;
		addTextWatcher(int state)
		{
			this.state=state;
		}
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			// In state 1 the code button is enabled only at exactly 11 characters, so 10 or 12
			// digits leave it disabled and drawn in the title colour.
			if(state==1)
			{
				if(edit_phone.getText().toString().length()==11)
				{
					
					verify_text.setEnabled(true);
					verify_text.setTextColor(getResources().getColor(R.color.hui));
				}else{
					
					verify_text.setTextColor(getResources().getColor(R.color.title));
					verify_text.setEnabled(false);
				}
			}else{
				// In state 2 login becomes possible once the code has 4 or more characters.
				if(verify_edit.getText().toString().length()>=4)
				{
			    registbtn.setEnabled(true);
				}else{
				registbtn.setEnabled(false);
				}
			}
		}
	}
	class onAllClickListener implements View.OnClickListener
	{
    @Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:

			getActivity().finish();

			break;
		case R.id.verify_text:
			
			// The progress dialog opened here is closed by the handler when the reply with arg2
			// 100 arrives.
			ProgressDialogs.commonDialog(getActivity());
			TelephonyManager tm = (TelephonyManager) getActivity().getSystemService(getActivity().TELEPHONY_SERVICE);
			String imeis =tm.getDeviceId();
			// The 100 passed here is the value the handler matches against msg.arg2 to recognise
			// this reply.
			ConnUtil.getVerifyCode(edit_phone.getText().toString(), imeis, 100, 0, messageHandler);
			
		break;
		case R.id.registbtn:
			ProgressDialogs.commonDialog(getActivity());
			// Login sends the number, the typed code and the stored push index; its reply is
			// recognised by arg2 200.
			String pushindex=MainManager.getInstance(getActivity()).getPushindex();
			ConnUtil.userNologin(edit_phone.getText().toString(), verify_edit.getText().toString(),
					pushindex, messageHandler, 200);
			
			break;
		default:
			break;
		}
	 }
	}
	/* 定义一个倒计时的内部类 */
    class TimeCount extends CountDownTimer {     
      public TimeCount(long millisInFuture, long countDownInterval) {     
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔   
      }     
      @Override     
      public void onFinish() {//计时完毕时触发   
    	  verify_text.setText("获取验证码");  
    	  verify_text.setTextColor(getResources().getColor(R.color.hui));
          verify_text.setEnabled(true);  
        // The label and enabled state are restored first, so setShowBtn can still disable the
        // button again.
        setShowBtn();
      }     
      @Override     
      public void onTick(long millisUntilFinished){//计时过程显示
    	  // Each tick, about once a second, keeps the button disabled and shows whole seconds left
    	  // by integer division; for example, 59999 ms shows 59.
    	  verify_text.setEnabled(false);
		  verify_text.setText(millisUntilFinished /1000+" 秒");
		  verify_text.setTextColor(getResources().getColor(R.color.title));
      }
   }
    /**
     * The preferences file name is the current phone number plus a fixed suffix, so limits are
     * kept per number. The method reads a saved "date" and an "index" count. If the date plus 30
     * minutes is still at or after now and index is 3 or more, the button is disabled; otherwise
     * it is enabled. Example: with a saved time of 10:00:00 the limit is 10:30:00. At 10:20:00
     * with index 3 the button is disabled, and at 10:31:00 it is enabled again.
     */
    public void setShowBtn(){
    	   SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    	   SharedPreferences sp = getActivity().getSharedPreferences(edit_phone.getText().toString()+"passworkstates", 0);
    	   Calendar c = Calendar.getInstance();
    	   Date d1;
    	   try {
   			// With no saved date the empty default fails to parse, the ParseException is caught,
   			// and the button keeps the enabled state onFinish gave it.
   			d1=sdf.parse(sp.getString("date",""));
   			c.setTime(d1);
   			c.add(Calendar.MINUTE, 30);//加了30分钟
   			SimpleDateFormat sdfs = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
   			String datestr=sdfs.format(c.getTime());
   		   String date = sdf.format(new Date());
   		// Both strings use the same zero-padded, fixed-width pattern, so comparing them as text
   		// orders them as times.
   		if(datestr.compareTo(date)>=0)
   		{
		   	// A missing index defaults to 1, which is below the limit of 3.
		   	if(sp.getInt("index", 1)>=3)
		   	{
		   		verify_text.setEnabled(false);
		   	}else{
		   		verify_text.setEnabled(true);
		   	}
   		}else{
   			verify_text.setEnabled(true);
   		}
   		}catch (ParseException e1) {
   			e1.printStackTrace();
   		}
      }
    class MessageHandler extends Handler {
        public MessageHandler(Looper looper) {
            super(looper);
        }
        public void handleMessage(Message msg) {
        	// A reply can arrive after the fragment has left its activity; getActivity() is then
        	// null, and the reply is dropped before any view or toast is touched.
        	if(getActivity()==null)
        	{
        		return;
        	}
        	
        	if(msg.arg2==100)
			{
        		if(ProgressDialogs.isShowings())
        		{
        			ProgressDialogs.clones();
        		}
				// arg1 of 1 marks a delivered reply; any other value shows the generic failure
				// text. An outer status of 1 with an inner data status of 100 means the SMS was
				// sent and starts the countdown, and any other inner status shows the
				// too-many-attempts message.
				if(msg.arg1==1)
				{
					try {
						JSONObject json=new JSONObject(msg.obj.toString());
						int datastate=json.optInt("status");
						if(datastate==1)
						{
							JSONObject data_json=json.getJSONObject("data");
							if(data_json.getInt("status")==100)
							{
								Toast.makeText(getActivity(), "短信已发送",Toast.LENGTH_LONG).show();
								time.start();
							}else{
								Toast.makeText(getActivity(), "尝试次数过多，请6小时后重试获取验证码",Toast.LENGTH_LONG).show();
							}
						}else{
							Toast.makeText(getActivity(), R.string.good_datefalse,Toast.LENGTH_LONG).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(getActivity(), R.string.good_datefalse,Toast.LENGTH_LONG).show();
					}
				}else{
					Toast.makeText(getActivity(), R.string.good_datefalse,Toast.LENGTH_LONG).show();
				}
			}
			
			if(msg.arg2==200) 
			{
				if(ProgressDialogs.isShowings())
				{
					ProgressDialogs.clones();
				}
				if(msg.arg1==1)
				{
					try {
						JSONObject mJSONObject=new JSONObject(msg.obj.toString());
						int datastate=mJSONObject.getInt("status");
						if(datastate==1)
						{
							JSONObject data_json=mJSONObject.getJSONObject("data");
							int data=data_json.optInt("status");
							// Inner status 1 is a successful login; any other value is reported as
							// a wrong code.
							if(data==1)
							{
								// StartActivity.goLogin logs "klqp" in again with these
								getActivity().getSharedPreferences("loginmsg", 0).edit().putString("token", edit_phone.getText().toString())
										.putString("openid", verify_edit.getText().toString()).commit();
								ParseJSONDate.parseUserLogin(data_json, getActivity(), "klqp");
								// RESULT_OK tells the calling activity that login succeeded before
								// this screen closes.
								getActivity().setResult(getActivity().RESULT_OK);
								getActivity().finish();
							}else{
								Toast.makeText(getActivity(), "验证码不正确！",Toast.LENGTH_SHORT).show();
							}
						}else{
							Toast.makeText(getActivity(), "网络连接失败，请重试！", Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(getActivity(), "网络连接失败，请重试！", Toast.LENGTH_SHORT).show();
					}
					
				}else{
					Toast.makeText(getActivity(), "网络连接失败，请重试", Toast.LENGTH_SHORT).show();
				}
			}
        }
    }
    @Override
    public void onDestroy() {
    	time.cancel();
    	super.onDestroy();
    }
}
