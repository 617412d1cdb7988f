/*
 * Drives a phone-number sign-up screen: the user asks for an SMS code, enters a password and name,
 * and submits. Each network call goes through ConnUtil with a request code (100 register, 200 get
 * code, 300 report failures, 400 login), and the reply comes back to MessageHandler tagged with
 * that code in arg2. A 60-second TimeCount locks the code button between requests, and the
 * statetime field carries that lock to the click handler and text watcher. Per-phone
 * SharedPreferences hold a timestamp and error count that can keep the code button disabled for 30
 * minutes. A successful registration is followed by an automatic login, after which the screen
 * finishes with RESULT_OK.
 */
package com.ralrarix.app;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrarix.app.dao.manage.MainManager;
import com.ralrarix.app.other.ProgressDialogs;
import com.ralrarix.app.util.ConnUtil;
import com.ralrarix.app.util.ParseJSONDate;
import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class ResgisterActivity extends TitleActivity {

	private Button back;
	private TextView haveAccountId;
	private EditText editPhoneId;
	private EditText identifyCodeInput;
	/**
	 * 1 while the countdown is running and 0 otherwise; set only by TimeCount, and read before any
	 * code request or re-enabling of the code button.
	 */
	private int statetime;
	private TimeCount time;
	private TextView clickIdentifyCode;
	private MessageHandler messageHandler;
	private EditText inputPwd;
	private EditText inputName;
	private TextView regist;
	/**
	 * Last verify code sent back by the server, which is also copied into the code field.
	 */
	private String content;
	private ImageView show_pass;
	private CheckBox checkbox;
	/**
	 * 0 while the password is masked and 1 while it is shown; flipped on each tap of show_pass.
	 */
	private int is_show_pass = 0; 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_layout);
		// Must run after setContentView, since every findViewById below needs the inflated layout.
		inti();
		
	}

	/**
	 * Builds the reply handler first, so it already exists before any listener can start a request
	 * that posts to it.
	 */
	public void inti() {
		Looper looper = Looper.getMainLooper();
		// Bound to the main looper so that handleMessage runs on the UI thread and may touch
		// views.
		messageHandler = new MessageHandler(looper);

		back = (Button) findViewById(R.id.button1);
		haveAccountId = (TextView) findViewById(R.id.have_account_id);
		editPhoneId = (EditText) findViewById(R.id.phone_edit_id);
		identifyCodeInput = (EditText) findViewById(R.id.input_identify_code);
		clickIdentifyCode = (TextView) findViewById(R.id.click_identify_code);
		inputPwd = (EditText) findViewById(R.id.input_pwd);
		inputName = (EditText) findViewById(R.id.input_name);
		regist = (TextView) findViewById(R.id.regist);
		show_pass=(ImageView) findViewById(R.id.show_pass);
		checkbox=(CheckBox)findViewById(R.id.checkbox);
		checkbox.setChecked(true);
		back.setOnClickListener(new listener());
		haveAccountId.setOnClickListener(new listener());
		// State 1 makes the watcher check the phone field and state 2 the password field.
		editPhoneId.addTextChangedListener(new addTextWatcher(1));
		inputPwd.addTextChangedListener(new addTextWatcher(2));
		clickIdentifyCode.setOnClickListener(new listener());
		regist.setOnClickListener(new listener());
		show_pass.setOnClickListener(new listener());
		checkbox.setOnClickListener(new listener());
		// 60 s in total with 1 s ticks, so the button counts down 60, 59 and so on before it
		// unlocks.
		time = new TimeCount(60000, 1000);
	}
	   @Override
	    protected void onResume() {
	    	// Analytics session tracking; onResume and onPause are paired for each visible period.
	    	MobclickAgent.onResume(this);
	    	super.onResume();
	    }
		@Override
		public void onPause() {
			super.onPause();
			MobclickAgent.onPause(this);
			}
		@Override
		protected void onDestroy() {
			// Stops the countdown so that onTick and onFinish do not run against views of a
			// destroyed screen.
			time.cancel();
			super.onDestroy();
		}
	/**
	 * Applies the 30-minute lockout to the code button by reading the stored first-error time and
	 * error count for the current phone number.
	 */
	public void setShowBtn() {
		final SimpleDateFormat formats = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		// One preferences file per phone number, named from the number the user typed, so each
		// number keeps its own counter.
		final SharedPreferences shared = getSharedPreferences(editPhoneId
				.getText().toString() + "passworkstates", MODE_PRIVATE);
		Calendar ca=Calendar.getInstance();
		try {
			// When no date is stored, parsing the empty default throws ParseException, which is
			// caught below and leaves the button state unchanged.
			Date date = formats.parse(shared.getString("date", ""));
			ca.setTime(date);
			ca.add(Calendar.MINUTE, 30);// 增加30分钟
			// The fixed-width format sorts like time, so comparing strings works: a first error at
			// 10:00:00 gives 10:30:00, which at 10:20:00 compares greater, so the lockout still
			// applies.
			if (formats.format(ca.getTime()).compareTo(formats.format(new Date())) >= 0) {
				if (shared.getInt("index", 1) >= 3) {
					clickIdentifyCode.setEnabled(false);
				} else {
					clickIdentifyCode.setEnabled(true);
				}
			} else {
				clickIdentifyCode.setEnabled(true);
				// Once the window has passed, the record is wiped, and the next error starts a new
				// count at 1.
				shared.edit().clear().commit();
			}

		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	/**
	 * One click handler for every control, dispatched on the view id.
	 */
	class listener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.button1:
				finish();
				break;

			case R.id.have_account_id:
				Intent intent=new Intent(ResgisterActivity.this,LoginActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				break;

			case R.id.click_identify_code:
				// Ignores taps while the countdown runs, even if the button is somehow enabled.
				if (statetime == 0) {
					MobclickAgent.onEvent(ResgisterActivity.this, "get_verfied");
					ProgressDialogs.commonDialog(ResgisterActivity.this);

					TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
					String imeis = tm.getDeviceId();
					// Request code 200 routes the reply to the code-request branch of
					// MessageHandler.
					ConnUtil.getVerifyCode(editPhoneId.getText().toString(),
							imeis, 200, 1, messageHandler);
				}
				
				break;
			case R.id.show_pass:
				if(is_show_pass==0){
					is_show_pass=1;
					inputPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					Editable etable = inputPwd.getText();
		            // Puts the cursor back at the end of the password after the input type change.
		            Selection.setSelection(etable, etable.length());
		            show_pass.setImageResource(R.drawable.datutu);
				}else{
					is_show_pass=0;
					inputPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
					Editable etable = inputPwd.getText();
		            Selection.setSelection(etable, etable.length());
		            show_pass.setImageResource(R.drawable.datuliang);
				} 
				break;
			case R.id.checkbox:
				CheckBox cb=(CheckBox)v;
				// Registration needs both the agreement box ticked and a password of at least 6
				// characters.
				if(cb.isChecked() && inputPwd.getText().toString().length()>=6){
					regist.setEnabled(true);
					regist.setTextColor(getResources().getColor(R.color.orange_deep));
				}else{
					regist.setEnabled(false);
					regist.setTextColor(getResources().getColor(R.color.normal_gray3));
				}
				break;
			case R.id.regist:
				// Checked again here because the password watcher can enable the button without
				// looking at the box.
				if(!checkbox.isChecked()){
					Toast.makeText(ResgisterActivity.this, "请同意牛汽配用户协议", Toast.LENGTH_LONG).show();
				}else{
					MobclickAgent.onEvent(ResgisterActivity.this, "register_confirm");
					ProgressDialogs.commonDialog(ResgisterActivity.this);
					TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
					String imei = tm.getDeviceId();
					// Request code 100 routes the reply to the registration branch of
					// MessageHandler.
					ConnUtil.userRegister(imei, inputPwd.getText().toString(), inputName
										.getText().toString(), identifyCodeInput.getText().toString(),
								editPhoneId.getText() .toString(), 100, messageHandler);
				break;
				}
			}
		}
	}

	/**
	 * Enables the code button or the register button as the user types, and colors it orange when
	 * enabled and gray when not.
	 */
	class addTextWatcher implements TextWatcher {
		int state;

		addTextWatcher(int state) {
			this.state = state;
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
		public void afterTextChanged(Editable arg0) {
			if (state == 1) {
				// Only an 11-character phone number outside a countdown enables the code button.
				if (editPhoneId.getText().toString().length() == 11
						&& (statetime == 0)) {
					clickIdentifyCode.setEnabled(true);
					clickIdentifyCode.setTextColor(getResources().getColor(R.color.orange_deep));
				} else {
					clickIdentifyCode.setEnabled(false);
					clickIdentifyCode.setTextColor(getResources().getColor(R.color.normal_gray3));
				}

			}else{
				if(inputPwd.getText().toString().length()>=6){
					regist.setEnabled(true);
					regist.setTextColor(getResources().getColor(R.color.orange_deep));
				}else{
					regist.setEnabled(false);
					regist.setTextColor(getResources().getColor(R.color.normal_gray3));
				}
			}
		}

	}

	/**
	 * Counts down the time until the code button can be used again and shows the remaining seconds
	 * on it.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			clickIdentifyCode.setText("获取验证码");
			clickIdentifyCode.setTextColor(getResources().getColor(R.color.orange_deep));
			clickIdentifyCode.setEnabled(true);
			statetime = 0;
			// Runs the lockout check after re-enabling, so the button stays disabled if 3 errors
			// fall within 30 minutes.
			setShowBtn();
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			clickIdentifyCode.setEnabled(false);
			clickIdentifyCode.setText(millisUntilFinished / 1000 + " 秒");
			clickIdentifyCode.setTextColor(getResources().getColor(R.color.normal_gray3));
			// Set on every tick so the watcher and click handler see the lock for the whole
			// minute.
			statetime = 1;
		}
	}

	/**
	 * Handles replies from every request; arg2 selects the request, and any arg1 other than 1 is
	 * treated as a lost connection.
	 */
	class MessageHandler extends Handler {

		public MessageHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			// Registration reply: for each handled inner status except 3, the progress dialog is
			// closed and a message is shown.
			if (msg.arg2 == 100) {
				if (msg.arg1 == 1) {
					try {
						JSONObject obj = new JSONObject(msg.obj.toString());
						if (obj.optInt("status") == 1) {
							JSONObject data=obj.getJSONObject("data");
							if (data.getInt("status") == 0) {
								if (ProgressDialogs.isShowings()) {
									ProgressDialogs.clones();
								}
								Toast.makeText(ResgisterActivity.this,
										"验证码过期", Toast.LENGTH_LONG).show();																			
							} else if (data.getInt("status") == 1) {
								if (ProgressDialogs.isShowings()) {
									ProgressDialogs.clones();
								}
								Toast.makeText(ResgisterActivity.this,
										"验证码不正确", Toast.LENGTH_LONG).show();
							} else if (data.getInt("status") == 2) {
								Toast.makeText(ResgisterActivity.this,
										"您输入帐号已被注册，请重新输入", Toast.LENGTH_LONG).show();
								if (ProgressDialogs.isShowings()) {
									ProgressDialogs.clones();
								}
							}else if (data.getInt("status") == 3) {
								// Status 3 leaves the dialog open and starts a login with code
								// 400; that branch closes the dialog.
								getSharedPreferences("login", MODE_PRIVATE);
								ConnUtil.userlogin(editPhoneId.getText().toString(),inputPwd.getText().toString(),MainManager.getInstance(ResgisterActivity.this).getPushindex(), messageHandler, 400);
							}
						} else {
							if (ProgressDialogs.isShowings()) {
								ProgressDialogs.clones();
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
						if (ProgressDialogs.isShowings()) {
							ProgressDialogs.clones();
						}
					}
				} else {
					if (ProgressDialogs.isShowings()) {
						ProgressDialogs.clones();
					}
					Toast.makeText(ResgisterActivity.this, R.string.conn_lose,
							Toast.LENGTH_LONG).show();
				}
			}
			// Code-request reply; the dialog is closed first, whatever the outcome.
			if (msg.arg2 == 200) {
				if (ProgressDialogs.isShowings()) {
					ProgressDialogs.clones();
				}
				if (msg.arg1 == 1) {
					JSONObject obj;
					try {
						obj = new JSONObject(msg.obj.toString());
						if (obj.optInt("status") == 1) {
							JSONObject data=obj.getJSONObject("data");
							if (data.getInt("status") == 0) {
								final SimpleDateFormat formats = new SimpleDateFormat(
										"yyyy-MM-dd HH:mm:ss");
								final SharedPreferences shared = getSharedPreferences(editPhoneId
										.getText().toString() + "passworkstates", MODE_PRIVATE);
								// No stored date means this is the first error: the time is saved
								// and the count starts at 1, so the toast shows 3 - 1 = 2 tries
								// left.
								if (shared.getString("date", "").equals("")) {
									SharedPreferences.Editor editor = shared.edit();
									editor.putString("date", formats
											.format(new Date()));
									editor.putInt("index", 1);
									editor.commit();
									Toast.makeText(
											ResgisterActivity.this,
											"验证码输入错误，您还可输入"
													+ (3 - shared.getInt(
															"index", 1)) + "次！",
											Toast.LENGTH_LONG).show();
								} else {
									Calendar ca=Calendar.getInstance();
									try {
										Date date = formats.parse(shared
												.getString("date", ""));
										ca.setTime(date);
										ca.add(Calendar.MINUTE, 30);// 增加30分钟
										// Within 30 minutes of the first error the count grows, so
										// errors at counts 1, 2 and 3 show 2, 1 and 0 tries left.
										if (formats.format(ca.getTime()).compareTo(formats.format(new Date())) >= 0) {
											// At a count of 3 or more, the failure is reported to
											// the server with code 300 rather than counted.
											if (shared.getInt("index", 1) >= 3) {
												ProgressDialogs
														.commonDialog(ResgisterActivity.this);
												TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
												String imei = tm.getDeviceId();
												ConnUtil.commitFail(
														editPhoneId.getText()
																.toString(),
														imei, 300, messageHandler);
											} else {
												SharedPreferences.Editor editor = shared
														.edit();
												editor.putInt(
														"index",
														shared.getInt("index",
																1) + 1);
												editor.commit();
												Toast.makeText(
														ResgisterActivity.this,
														"验证码输入错误，您还可输入"
																+ (3 - shared
																		.getInt(
																				"index",
																				1))
																+ "次！",
														Toast.LENGTH_LONG)
														.show();
											}
										} else {
											// Past the 30-minute window, the counter restarts from
											// the current time at 1.
											SharedPreferences.Editor editor = shared
													.edit();
											editor.clear();
											editor.putString("date", formats
													.format(new Date()));
											editor.putInt("index", 1);
											editor.commit();
											Toast.makeText(
													ResgisterActivity.this,
													"验证码输入错误，您还可输入"
															+ (3 - shared.getInt(
																	"index", 1))
															+ "次！",
													Toast.LENGTH_LONG)
													.show();
										}
									} catch (ParseException e) {
										e.printStackTrace();
									}

								}
							} else if (data.getInt("status") == 100) {
								Toast.makeText(ResgisterActivity.this, "短信已发送",
										Toast.LENGTH_LONG).show();
								// The returned code is placed straight into the input, and the
								// countdown starts.
								content=data.optString("verifycode");
								identifyCodeInput.setText(content);
								time.start();								
							} else  {
								Toast.makeText(ResgisterActivity.this,
										"尝试次数过多，请6个小时重试获取验证码",
										Toast.LENGTH_LONG).show();
							}

						} else {
							Toast.makeText(ResgisterActivity.this,
									R.string.conn_lose, Toast.LENGTH_LONG).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(ResgisterActivity.this, R.string.conn_lose,
								Toast.LENGTH_LONG).show();
					}

				} else {
					Toast.makeText(ResgisterActivity.this, R.string.conn_lose,
							Toast.LENGTH_LONG).show();
				}
			}

			// Reply to the failure report; a nonzero falg shows the 30-minute wait message.
			if (msg.arg2 == 300) {
				if (ProgressDialogs.isShowings()) {
					ProgressDialogs.clones();
				}
				if (msg.arg1 == 1) {
					try {
						JSONObject obj = new JSONObject(msg.obj.toString());
						if (obj.optInt("status") == 1) {
							JSONObject data=obj.getJSONObject("data");
							if (data.getInt("falg") != 0) {
								Toast.makeText(ResgisterActivity.this,
										"尝试次数过多，请30分钟后获取验证码",
										Toast.LENGTH_LONG).show();
							}
						} else {
							Toast.makeText(ResgisterActivity.this,
									R.string.conn_lose, Toast.LENGTH_LONG).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				} else {
					Toast.makeText(ResgisterActivity.this, R.string.conn_lose,
							Toast.LENGTH_LONG).show();
				}
			}
			// Auto-login after registration; on success the user data is stored and the screen
			// returns RESULT_OK to its caller.
			if (msg.arg2 == 400) {
				if (ProgressDialogs.isShowings()) {
					ProgressDialogs.clones();
				}
				if (msg.arg1 == 1) {
					try {
						JSONObject obj = new JSONObject(msg.obj.toString());
						if (obj.getInt("status") == 1) {
							JSONObject dataJson = obj.getJSONObject("data");
							ParseJSONDate.parseUserLogin(dataJson, ResgisterActivity.this, "lqp");
													
							setResult(RESULT_OK);
							finish();		
							
						} else {
							Toast.makeText(ResgisterActivity.this, R.string.conn_lose,
									Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					Toast.makeText(ResgisterActivity.this, R.string.conn_lose,
							Toast.LENGTH_LONG).show();
				}
			}
		}
	}

}
