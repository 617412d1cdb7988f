/*
 * Lets the user switch a push setting on or off on the server. The toggle starts from the shared
 * static Const.isActivity. Flipping it calls sendRequest, which shows a progress dialog and has
 * ConnUtil send the user id, push index and new status, tagged with flag. The reply arrives as a
 * Message at MessageHandler on the main thread. The handler closes the dialog, then either copies
 * the toggle's state into Const.isActivity or puts the toggle back to the stored value and shows
 * an error toast.
 */
package com.ralrarix.app;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.ralrarix.app.dao.manage.MainManager;
import com.ralrarix.app.dao.manage.UserInfoManager;
import com.ralrarix.app.other.ProgressDialogs;
import com.ralrarix.app.util.ConnUtil;
import com.ralrarix.app.util.Const;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonalMessageSettingsDetailActivity extends TitleActivity implements CompoundButton.OnCheckedChangeListener{
	
	private final String TAG = PersonalMessageSettingsDetailActivity.class.getSimpleName();
	private Context mSelf;
	
	private ImageView back_btn;
	private ToggleButton activity_btn,bells_btn,shake_btn;
	
	private MessageHandler messageHandler;
	/**
	 * Request tag passed to ConnUtil. The handler acts only on messages whose arg2 equals it.
	 */
	private int flag = 100;

	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_message_settings);
		initView();
	}
	
	public void initView(){
		
		mSelf = this;
		Looper tLooper = Looper.getMainLooper();
		// Bound to the main looper so handleMessage runs on the UI thread and can change the
		// toggle and show toasts.
		messageHandler = new MessageHandler((Looper) tLooper);
		
		back_btn = (ImageView) findViewById(R.id.back_btn);
		activity_btn = (ToggleButton) findViewById(R.id.message_activity_setting);
		bells_btn = (ToggleButton) findViewById(R.id.message_bells_setting);
		shake_btn = (ToggleButton) findViewById(R.id.message_shake_setting);
		
		back_btn.setOnClickListener(new selistener());
		bells_btn.setOnCheckedChangeListener(this);
		shake_btn.setOnCheckedChangeListener(this);
		
		// The initial state is set before the listener is attached (next lines), so restoring the
		// saved state does not send a request.
		if(Const.isActivity == 0){
			activity_btn.setChecked(false);
		}else{
			activity_btn.setChecked(true);
		}
		activity_btn.setOnCheckedChangeListener(this);
	}
	
//	pushindex是推送标记
	/**
	 *推送设置
	 * @param status 0为关闭，1为开启
	 */
	public void sendRequest(int status){
		// Opens the dialog only if none is already showing, so quick repeated toggles do not stack
		// dialogs.
		if(!ProgressDialogs.isShow()){
			ProgressDialogs.commonDialog(mSelf);
		}
		// Runs asynchronously, and the result comes back through messageHandler with arg2 set to
		// flag.
		ConnUtil.setGetMsg(UserInfoManager.getInstance(mSelf).getUserid(),MainManager.getInstance(mSelf).getPushindex(), status, flag, messageHandler);
	}
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Checked maps to status 1 and unchecked to 0, following the parameter rule above.
		if(buttonView == activity_btn){
			if(isChecked){
				sendRequest(1);
			}else{
				sendRequest(0);
			}
		}else if(buttonView == bells_btn){
			
		}else if(buttonView == activity_btn){
			
		}
	}
	
	public class selistener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back_btn:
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
			// The dialog is closed for every message, before checking which request it answers.
			if(ProgressDialogs.isShowings()){
				ProgressDialogs.clones();
			}
			
			if(msg.arg2 == flag){
				// An arg1 of 1 is handled as a reply with a JSON body in obj. Any other arg1 goes
				// to the error toast.
				if(msg.arg1 == 1){
					try {
						JSONObject jsonObject = new JSONObject(msg.obj.toString());
						int status = jsonObject.getInt("status");
						Log.e(TAG, "status:"+status);
						
						// Success needs both the outer status and data.status to be 1. optInt
						// gives 0 when data has no status, so a missing status counts as refusal.
						if(status == 1){
							JSONObject json = jsonObject.getJSONObject("data");
			                Log.e(TAG, "data:"+json);
			                if(json.optInt("status") == 1){
			                	// The toggle already shows the requested value, so on success it
			                	// becomes the new stored state.
			                	if(activity_btn.isChecked()){
			                		Const.isActivity = 1;
			                	}else{
			                		Const.isActivity = 0;
			                	}
			                }else{
			                	// Refused: the toggle goes back to the last value the server
			                	// accepted.
			                	if(Const.isActivity == 0){
			            			activity_btn.setChecked(false);
			            		}else{
			            			activity_btn.setChecked(true);
			            		}
			                	Toast.makeText(mSelf, R.string.use_two, Toast.LENGTH_LONG).show();
			                }
						}else{
							Toast.makeText(mSelf, R.string.use_two, Toast.LENGTH_LONG).show();
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
						// The listener is removed while the toggle is reset, so reverting it does
						// not fire onCheckedChanged and send another request. It is attached again
						// right after.
						activity_btn.setOnCheckedChangeListener(null);
						activity_btn.setChecked(Const.isActivity != 0);
						activity_btn.setOnCheckedChangeListener(PersonalMessageSettingsDetailActivity.this);
						Toast.makeText(mSelf, R.string.use_two, Toast.LENGTH_LONG).show();
					}
				}else{
					Toast.makeText(mSelf, R.string.use_two, Toast.LENGTH_LONG).show();
				}
			}
		}
	}

}
