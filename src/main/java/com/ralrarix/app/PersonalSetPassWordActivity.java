/*
 * Sets a new password for the account whose phone number comes in the "phone" extra, then logs in
 * again with it. Save checks the two fields and sends the change through ConnUtil tagged 100. A
 * successful reply makes the handler send a login request tagged 200 to the same handler. A
 * successful login stores the login data, hands the user data to ParseJSONDate, returns RESULT_OK
 * and finishes. The eye icons switch each field between masked and plain text. One progress dialog
 * covers both requests and is closed on each ending path.
 */
package com.ralrarix.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.ralrarix.app.dao.manage.MainManager;
import com.ralrarix.app.dao.manage.UserInfoManager;
import com.ralrarix.app.other.ProgressDialogs;
import com.ralrarix.app.util.ConnUtil;
import com.ralrarix.app.util.ParseJSONDate;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonalSetPassWordActivity extends TitleActivity{
	
	private Button cancel, save;
	private EditText edit_text_new,edit_text_again;
	private ImageView new_show_pass,again_show_pass;
	/**
	 * Both start false, so the first tap on an eye icon shows the plain text.
	 */
	private boolean newPswShow,againPswShow;
	private String phone;

	private MessageHandler messageHandler;
	private Context mSelf;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_set_password);

		initView();

	}

	public void initView() {

		mSelf = this;
		phone = getIntent().getStringExtra("phone");

		Looper tLooper = Looper.getMainLooper();
		// Main-looper handler, so replies to both requests can touch views and finish the
		// activity.
		messageHandler = new MessageHandler((Looper) tLooper);

		cancel = (Button) findViewById(R.id.set_psw_cancel_btn);
		save = (Button) findViewById(R.id.set_psw_save_btn);

		edit_text_new = (EditText) findViewById(R.id.set_password_new_et);
		edit_text_again = (EditText) findViewById(R.id.set_password_again_et);

		new_show_pass = (ImageView) findViewById(R.id.set_password_new_iv);
		again_show_pass = (ImageView) findViewById(R.id.set_password_again_iv);

		// One listener class serves all four views and dispatches on the view id.
		save.setOnClickListener(new onAllClickListener());
		cancel.setOnClickListener(new onAllClickListener());

		new_show_pass.setOnClickListener(new onAllClickListener());
		again_show_pass.setOnClickListener(new onAllClickListener());
	}
	
	// 判断密码是否为空或NULL
	public boolean isEmpty(String psw) {
		// equals is called on the literal, so a null argument gives true instead of throwing.
		return "".equals(psw) || psw == null;
	}

	// 提示内容
	public void toast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
	
	int mMaxLenth = 200;

	class onAllClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Both fields are read and trimmed on every click, eye icons included. Surrounding
			// spaces therefore do not count toward the length limit.
			String newPsw = edit_text_new.getText().toString().trim();
			String againPsw = edit_text_again.getText().toString().trim();
			switch (v.getId()) {

			// 保存
			case R.id.set_psw_save_btn:
				// Checks run in order and the first failure gives its toast. For example, "abc123"
				// and "abc124" both pass the 6 to 12 length check but fail the equality check.
				// Only the repeated entry's length is checked, but equality then forces the same
				// length on the first entry.
				if (isEmpty(newPsw)) {
					toast(PersonalSetPassWordActivity.this, "请输入新密码!");
				} else if (isEmpty(againPsw)) {
					toast(PersonalSetPassWordActivity.this, "请再输入一次密码!");
				} else if (againPsw.length() > 12 || againPsw.length() < 6) {
					toast(PersonalSetPassWordActivity.this, "请6~12位密码!");
				} else if (againPsw.length() > 12 || againPsw.length() < 6) {
					toast(PersonalSetPassWordActivity.this, "请6~12位密码!");
				} else if (!newPsw.equals(againPsw)) {
					toast(PersonalSetPassWordActivity.this, "两次密码不一致!");
				} else {
					// Opened here and closed by the handler on whichever path ends the exchange.
					ProgressDialogs.commonDialog(mSelf);
					// The tag 100 is what the handler's first branch matches in arg2.
					ConnUtil.getSetPassWord(phone, UserInfoManager.getInstance(mSelf).getUserCode(),
							MainManager.getInstance(mSelf).getPushindex(), newPsw, 100, messageHandler);
				}
				break;

			// 取消
			case R.id.set_psw_cancel_btn:
				finish();
				break;

			// 设置新密码
			case R.id.set_password_new_iv:
				// Switches between masked and plain input. Changing the input type can move the
				// caret, so it is put back at the end of the text.
				if (newPswShow) {
					newPswShow = false;
					new_show_pass.setImageResource(R.drawable.eye_close_ispassword);
					edit_text_new.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
					Editable etable = edit_text_new.getText();
					Selection.setSelection(etable, etable.length());
				} else {
					newPswShow = true;
					new_show_pass.setImageResource(R.drawable.eye_open_ispassword);
					edit_text_new.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					Editable etable = edit_text_new.getText();
					Selection.setSelection(etable, etable.length());
				}
				break;

			// 设置重复密码
			case R.id.set_password_again_iv:
				if (againPswShow) {
					againPswShow = false;
					again_show_pass.setImageResource(R.drawable.eye_close_ispassword);
					edit_text_again.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
					Editable etable = edit_text_again.getText();
					Selection.setSelection(etable, etable.length());
				} else {
					againPswShow = true;
					again_show_pass.setImageResource(R.drawable.eye_open_ispassword);
					edit_text_again.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					Editable etable = edit_text_again.getText();
					Selection.setSelection(etable, etable.length());
				}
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
			// Answer to the password change request.
			if (msg.arg2 == 100) {
				 if (msg.arg1 == 1) {
					 try {
						JSONObject jsonObject = new JSONObject(msg.obj.toString());
						int status = jsonObject.getInt("status");
						// An outer status of 0 means the server refused. The dialog is closed and
						// the shared error string is shown.
						if (status == 0) {
							if(ProgressDialogs.isShowings()){
								ProgressDialogs.clones();
							}
	                    	Toast.makeText(PersonalSetPassWordActivity.this, R.string.use_two, Toast.LENGTH_LONG).show();
	                    }else{
	                    	// optInt gives 0 when data has no status field, so a missing status is
	                    	// treated as a failed save.
	                    	int ss = jsonObject.getJSONObject("data").optInt("status");
	                    	if(ss != 0){
	                    		// 再次登陆
	                    		ProgressDialogs.commonDialog(PersonalSetPassWordActivity.this);
	                    		// The field is read again here instead of keeping the submitted
	                    		// value, so any edit made after saving would be the one sent. The
	                    		// reply comes back with tag 200.
	                    		ConnUtil.userlogin(phone, edit_text_new.getText().toString().trim(), MainManager.getInstance(PersonalSetPassWordActivity.this).getPushindex(), messageHandler, 200);
	                    	}else{
	                    		if(ProgressDialogs.isShowings()){
									ProgressDialogs.clones();
								}
	                    		toast(PersonalSetPassWordActivity.this, "保存失败");
	                    	}
	                    }
					} catch (JSONException e) {
						e.printStackTrace();
						if(ProgressDialogs.isShowings()){
							ProgressDialogs.clones();
						}
	                    Toast.makeText(PersonalSetPassWordActivity.this, "网络连接失败，请重试", Toast.LENGTH_SHORT).show();
					}
				 } else {
					if(ProgressDialogs.isShowings()){
						ProgressDialogs.clones();
					}
					Toast.makeText(PersonalSetPassWordActivity.this, "网络连接失败，请重试", Toast.LENGTH_SHORT).show();
				}  
			}
			

			// 用户登录
			if (msg.arg2 == 200) {
				// This is the last request in the exchange, so the dialog is closed whatever the
				// result.
				if(ProgressDialogs.isShowings()){
					ProgressDialogs.clones();
				}
				if (msg.arg1 == 1) {
					 try {
                    	JSONObject jsonObject = new JSONObject(msg.obj.toString());
                        int status = jsonObject.getInt("status");

                        if (status == 1) {
                        	// 账号密码 记住
                			SharedPreferences shared = getSharedPreferences("loginmsg", MODE_PRIVATE);
                			SharedPreferences.Editor editor = shared.edit();
                			editor.putString("token", phone);
                			editor.putString("openid",edit_text_new.getText().toString().trim());
                			editor.commit();
                			
                            JSONObject dataJson = jsonObject.getJSONObject("data");
                            // Called with false before ParseJSONDate.parseUserLogin reads the
                            // login data object.
                            UserInfoManager.getInstance(mSelf).setThirdparty(false);
                            ParseJSONDate.parseUserLogin(dataJson, PersonalSetPassWordActivity.this,"lqp");
                            
                            // RESULT_OK tells the caller that both the change and the new login
                            // succeeded. Every failure path stays on this screen.
                            PersonalSetPassWordActivity.this.setResult(RESULT_OK);
                            PersonalSetPassWordActivity.this.finish();
                            
                        } else {
                            Toast.makeText(PersonalSetPassWordActivity.this,"网络连接失败，请重试！", Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(PersonalSetPassWordActivity.this,"网络连接失败，请重试！", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(PersonalSetPassWordActivity.this, "网络连接失败，请重试", Toast.LENGTH_SHORT).show();
                }   
			}
		}
	}
}
