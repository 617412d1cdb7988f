/*
 * Runs the phone-number sign-up screen, where the user enters a phone number, an SMS code, a
 * password and a nickname. Text watchers and the agreement checkbox turn the get-code and register
 * buttons on or off. Clicks send requests through ConnUtil, and each reply comes back to
 * MessageHandler on the main looper, where arg2 names the request and arg1 decides whether obj is
 * parsed as JSON. A register reply with data status 3 starts a login (tag 400) that saves
 * credentials and closes the host activity. The statetime flag is shared by the countdown timer,
 * the watchers and the click handler, and it blocks code requests while a countdown runs.
 */
package com.ralrarix.app.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Paint;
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrarix.app.PersonalHelpDetailActivity;
import com.ralrarix.app.R;
import com.ralrarix.app.dao.manage.MainManager;
import com.ralrarix.app.dao.manage.UserInfoManager;
import com.ralrarix.app.other.ProgressDialogs;
import com.ralrarix.app.util.ConnUtil;
import com.ralrarix.app.util.Const;
import com.ralrarix.app.util.ParseJSONDate;
import com.ralrarix.app.view.LoginInterfaceActivity;
import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class ResgisterFragment extends BaseFragment {
	/**
	 * 0 while the password is masked and 1 while it is shown in plain text; only the show_pass
	 * click flips it.
	 */
	private int is_show_pass = 0;
	private LoginInterfaceActivity loginactivity;
	private MessageHandler messageHandler;
	private Button back;
	private TextView haveAccountId;
	private EditText editPhoneId, identifyCodeInput, inputPwd, inputName;
	private TextView  regist;
	private  TextView text_link;
	// 是否正在计时的标志
	private int statetime;
	private TimeCount time;
	private TextView clickIdentifyCode;
	private LinearLayout checkbox_layout;
	private CheckBox checkbox;
	private ImageView show_pass;
	@Override
	public View setContentView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.register_fragment, container,
				false);
		// The view is already inflated at this point, but null is returned when the fragment has
		// no activity, so no fields are bound.
		if (getActivity() == null) {
			return null;
		} else {
			loginactivity = (LoginInterfaceActivity) getActivity();
			// A handler on the main looper makes handleMessage run on the UI thread, so replies
			// from ConnUtil can change views and show toasts.
			Looper looper = Looper.getMainLooper();
			messageHandler = new MessageHandler(looper);
			initView(view);
		}
		return view;
	}

	private void initView(View view) {
		// This replaces the handler set in setContentView with another on the same looper; every
		// request sent after this passes this instance.
		Looper looper = Looper.getMainLooper();
		messageHandler = new MessageHandler(looper);
		back = (Button) view.findViewById(R.id.registback);
		haveAccountId = (TextView) view.findViewById(R.id.text_haveAccountId);
		text_link = (TextView) view.findViewById(R.id.text_link);
		text_link.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); 
		text_link.getPaint().setAntiAlias(true);
		editPhoneId = (EditText) view.findViewById(R.id.edit_phoneid);
		checkbox_layout = (LinearLayout) view.findViewById(R.id.checkbox_layout);
		identifyCodeInput = (EditText) view.findViewById(R.id.identifyCodeInput);
		clickIdentifyCode = (TextView) view
				.findViewById(R.id.text_clickIdentifyCode);
		inputPwd = (EditText) view.findViewById(R.id.edit_pwd);
		inputName = (EditText) view.findViewById(R.id.edit_name);
		regist = (TextView) view.findViewById(R.id.text_regist);
		show_pass = (ImageView) view.findViewById(R.id.show_pass);
		checkbox = (CheckBox) view.findViewById(R.id.checkbox);
		// The agreement box starts checked, so registering works without touching it.
		checkbox.setChecked(true);
		
		// Each view gets its own listener instance, but they all share one onClick that picks the
		// action by view id.
		back.setOnClickListener(new listener());
		checkbox_layout.setOnClickListener(new listener());
		haveAccountId.setOnClickListener(new listener());
		// Watcher state 1 checks the phone field; states 2 and 3 run the same password-and-name
		// check.
		editPhoneId.addTextChangedListener(new addTextWatcher(1));
		inputPwd.addTextChangedListener(new addTextWatcher(2));
		inputName.addTextChangedListener(new addTextWatcher(3));
		clickIdentifyCode.setOnClickListener(new listener());
		regist.setOnClickListener(new listener());
		show_pass.setOnClickListener(new listener());
		checkbox.setOnClickListener(new listener());
		// This is a 60-second countdown with one-second ticks. It is created here but started only
		// when the code reply reports data status 100.
		time = new TimeCount(60000, 1000);
	}
	/**
	 * 倒计时结束后，根据该号码记录的错误次数与时间决定获取验证码按钮是否可用
	 */
	public void setShowBtn (){
		// The shared file name is the current phone text plus a fixed suffix, so each number keeps
		// its own "date" and "index". For example, with date 10:00:00, now 10:20:00 and index 3,
		// the window still runs and the button is disabled; at 10:31:00 it is enabled. If "date"
		// is missing, parsing "" throws ParseException, which is caught, and the button stays as
		// onFinish left it (enabled).
		SimpleDateFormat formats = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		SharedPreferences shared = getActivity().getSharedPreferences(
				editPhoneId.getText().toString()+"passworkstates", Context.MODE_PRIVATE);
		Calendar ca = Calendar.getInstance();
		try {
			java.util.Date date = formats.parse(shared.getString("date", ""));

			ca.setTime(date);
			ca.add(Calendar.MINUTE, 30);
			// Comparing formatted strings works here because the pattern is zero-padded and runs
			// from year down to second, so text order matches time order.
			if(formats.format(ca.getTime()).compareTo(formats.format(new Date()))>=0){
				// A missing index counts as 1, which is below the limit of 3.
				if (shared.getInt("index", 1) >= 3) {
					clickIdentifyCode.setEnabled(false);
				} else {
					clickIdentifyCode.setEnabled(true);
				}
			}else{
				clickIdentifyCode.setEnabled(true);
				
			}

		} catch (ParseException e) {
			e.printStackTrace();
		}

	}
	@Override
	public void onResume(){
		super.onResume();
		// The flag is set again on every resume, not only on first display.
		Const.isLogin = 1;
	}
	/*
	 * 验证码 时间
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			// The label and colour are restored first; setShowBtn then runs last and may disable
			// the button again.
			clickIdentifyCode.setText("获取验证码");
			clickIdentifyCode.setTextColor(getResources().getColor(
					R.color.colorButton));
			clickIdentifyCode.setEnabled(true);
			statetime = 0;
			setShowBtn ();
			
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// The button is disabled on every tick, so it stays off even if a watcher enabled it
			// between ticks.
			clickIdentifyCode.setEnabled(false);
			clickIdentifyCode.setText(millisUntilFinished / 1000 + " 秒");
			clickIdentifyCode.setTextColor(getResources().getColor(
					R.color.colorButton1));
			statetime = 1;
		}
	}

	class MessageHandler extends Handler {
		public MessageHandler(Looper looper) {
			super(looper);
		}

		public void handleMessage(Message msg) {
			// Replies can arrive after the fragment has detached; views and toasts need an
			// activity, so those messages are dropped.
			if (getActivity() == null) {
				return;
			}
			// Tag 100 is the register reply. An arg1 of 1 means obj holds JSON text, and any other
			// value shows the network-error toast.
			if (msg.arg2 == 100) {
				if (msg.arg1 == 1) {
					try {
						JSONObject obj = new JSONObject(msg.obj.toString());
						// Outer status 1 leads to the inner data status: 0 expired code, 1 wrong
						// code, 2 number already registered, 3 success. Other values close nothing
						// and show nothing.
						if (obj.optInt("status") == 1) {
							JSONObject data = obj.getJSONObject("data");
							if (data.getInt("status") == 0) {
								if (ProgressDialogs.isShowings()){
									ProgressDialogs.clones();
								}
								
								Toast.makeText(getActivity(), "验证码过期",
										Toast.LENGTH_LONG).show();
							} else if (data.getInt("status") == 1) {	
								if (ProgressDialogs.isShowings()){
									ProgressDialogs.clones();
								}
								Toast.makeText(getActivity(), "验证码不正确",									
										Toast.LENGTH_LONG).show();

							} else if (data.getInt("status") == 2) {
								Toast.makeText(getActivity(), "您输入帐号已被注册，请重新输入",Toast.LENGTH_LONG).show();
								if (ProgressDialogs.isShowings()){
									ProgressDialogs.clones();
								}
							} else if (data.getInt("status") == 3) {
								// The progress dialog is left open here, and the tag-400 branch
								// closes it when the login reply arrives.
								ConnUtil.userlogin(editPhoneId.getText().toString(), inputPwd.getText()
										.toString(),MainManager.getInstance(getActivity()).getPushindex(), messageHandler, 400);
							}

						} else {
							if (ProgressDialogs.isShowings()){
								ProgressDialogs.clones();
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
						if (ProgressDialogs.isShowings()){
							ProgressDialogs.clones();
						}
					}
				} else {
					if (ProgressDialogs.isShowings()){
						ProgressDialogs.clones();
					}
					Toast.makeText(getActivity(), R.string.net_error,
							Toast.LENGTH_LONG).show();
				}
			}
			if (msg.arg2 == 200) {
				// The dialog is closed before parsing, so it goes away whatever the reply holds.
				if (ProgressDialogs.isShowings()){
					ProgressDialogs.clones();
				}
				if (msg.arg1 == 1) {
					try {
						JSONObject obj = new JSONObject(msg.obj.toString());
						if (obj.optInt("status") == 1) {
							JSONObject data = obj.getJSONObject("data");

							// Only status 100 starts the countdown. On any other reply statetime
							// stays 0 and the user can ask again at once.
							if (data.getInt("status") == 100) {		// 已经发出短信
								Toast.makeText(getActivity(), "短信已发送",	Toast.LENGTH_LONG).show();
								// 点击获取验证码按钮发送短信后，倒计时60秒
								time.start();
							} else if (data.getInt("status") == 1) {
								Toast.makeText(getActivity(), "该号码已注册！",
										Toast.LENGTH_LONG).show();
							} else {
								Toast.makeText(getActivity(), "尝试次数过多，请6小时后重试获取验证码",
										Toast.LENGTH_LONG).show();
							}

						} else {
							Toast.makeText(getActivity(), R.string.net_error,
									Toast.LENGTH_LONG).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(getActivity(), R.string.net_error,
								Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(getActivity(), R.string.net_error,
							Toast.LENGTH_LONG).show();
				}
			}
			if (msg.arg2 == 300) {
				if (ProgressDialogs.isShowings()){
					ProgressDialogs.clones();
				}
				if (msg.arg1 == 1) {
					try {
						JSONObject obj = new JSONObject(msg.obj.toString());
						if (obj.optInt("status") == 1) {
							JSONObject data = obj.getJSONObject("data");

							// The key is read exactly as "falg"; any nonzero value shows the
							// 30-minute warning, and zero shows nothing.
							if (data.getInt("falg") != 0) {
								Toast.makeText(getActivity(),
										"尝试次数过多，请30分钟后获取验证码",
										Toast.LENGTH_LONG).show();
							}
						} else {
							Toast.makeText(getActivity(), R.string.net_error,
									Toast.LENGTH_LONG).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					Toast.makeText(getActivity(), R.string.net_error,
							Toast.LENGTH_LONG).show();
				}
			}
			if (msg.arg2 == 400) {
				if (ProgressDialogs.isShowings()){
					ProgressDialogs.clones();
				}
				if (msg.arg1 == 1) {
					try {
						JSONObject obj = new JSONObject(msg.obj.toString());
						// getInt throws JSONException when "status" is missing; the catch only
						// prints the trace and shows no toast.
						if (obj.getInt("status") == 1) {
							JSONObject dataJson = obj.getJSONObject("data");
							// The "token" key gets the phone number and "openid" gets the
							// password, exactly as typed in the fields.
							SharedPreferences shared = getActivity()
									.getSharedPreferences("loginmsg",
											Context.MODE_PRIVATE);
							Editor editor = shared.edit();
							editor.putString("token", editPhoneId.getText()
									.toString());
							editor.putString("openid", inputPwd.getText()
									.toString());
							editor.commit();
							UserInfoManager.getInstance(getActivity()).setThirdparty(false);
							ParseJSONDate.parseUserLogin(dataJson,
									getActivity(), "lqp");
							// RESULT_OK tells the activity that started the login screen that
							// sign-up and login succeeded before it closes.
							loginactivity.setResult(Activity.RESULT_OK);
							loginactivity.finish();
						} else {
							Toast.makeText(getActivity(), R.string.net_error,
									Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					Toast.makeText(getActivity(), R.string.net_error,
							Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	class listener implements OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.registback:
				getActivity().finish();
				break;
			case R.id.text_haveAccountId:
				// The host activity switches pages itself; 0 is passed as its argument.
				loginactivity.LoginChange(0);
				break;
			case R.id.text_clickIdentifyCode:	// 获取验证码
				// A click during a countdown does nothing, because statetime is 1 then.
				if (statetime == 0) {
					MobclickAgent.onEvent(getActivity(), "get_verfied");
					ProgressDialogs.commonDialog(getActivity());
					TelephonyManager tm = (TelephonyManager) loginactivity
							.getSystemService(Context.TELEPHONY_SERVICE);
					String imeis = tm.getDeviceId();
					// The phone text is sent as typed; the 11-digit check is enforced only by the
					// watcher that enables this button.
					ConnUtil.getVerifyCode(editPhoneId.getText().toString(),
							imeis, 200, 1, messageHandler);
				}
				break;
			case R.id.show_pass:
				if(is_show_pass == 0){
					is_show_pass = 1;
					// Changing the input type can move the cursor, so the following lines put it
					// back after the last character.
					inputPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					Editable etable = inputPwd.getText();
					Selection.setSelection(etable, etable.length());
					show_pass.setImageResource(R.drawable.show);
				}else{
					is_show_pass = 0;
					inputPwd.setInputType(InputType.TYPE_CLASS_TEXT | 
							InputType.TYPE_TEXT_VARIATION_PASSWORD);
					Editable etable = inputPwd.getText();
					Selection.setSelection(etable, etable.length());
					show_pass.setImageResource(R.drawable.hide);
				}
				break;
			case R.id.checkbox_layout:
				// Opens the agreement page in the help-detail activity with id "7", a title and
				// the registration URL.
				Intent intent = new Intent(getActivity(),PersonalHelpDetailActivity.class);
				intent.putExtra("id", "7");
				intent.putExtra("name", "注册协议");
				intent.putExtra("url", Const.registerURL);
				startActivity(intent);
				break;
			case R.id.checkbox:
				CheckBox cb = (CheckBox)v;
				// Checking the box uses only the 11-digit, no-countdown and at least 6-character
				// password checks. Unlike the watcher, it skips the name and 20-character limits.
				if(cb.isChecked()){
					if (editPhoneId.getText().toString().length() == 11
							&& statetime == 0) {
						clickIdentifyCode.setEnabled(true);
						if (inputPwd.getText().toString().length() >= 6) {
							regist.setEnabled(true);
							regist.setTextColor(getResources().getColor(
									R.color.colorButton));
						}
						else{
							regist.setEnabled(false);
						}
					} else {
						clickIdentifyCode.setEnabled(false);
					}
				}else{
					regist.setEnabled(false);
					regist.setTextColor(getResources().getColor(
							R.color.colorButton1));
				}
				
				break;
			case R.id.text_regist:
				// 统计注册按钮点击
				MobclickAgent.onEvent(getActivity(), "register_confirm");
				if(checkbox.isChecked()){
					// The class lists ASCII and full-width punctuation. find() rejects the name if
					// any one of those characters appears, so "Tom!" is refused while "Tom_1" and
					// "Tom 1" pass, since underscore and space are not listed.
					String  regEx = "[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]";  
					Pattern   p   =   Pattern.compile(regEx);  
					Matcher m = p.matcher(inputName.getText().toString().trim());
					if(m.find()){
						Toast.makeText(getActivity(), "请输入中文/英文/数字!",
								Toast.LENGTH_LONG).show();
					}else{
				        // 注册
						ProgressDialogs.commonDialog(getActivity());
						TelephonyManager tm1 = (TelephonyManager) loginactivity
								.getSystemService(Context.TELEPHONY_SERVICE);
						String imei = tm1.getDeviceId();
						// Arguments go in this order: device id, password, name, SMS code, phone.
						// The reply comes back under tag 100.
						ConnUtil.userRegister(imei, inputPwd.getText().toString(),
								inputName.getText().toString(), identifyCodeInput
								.getText().toString(), editPhoneId
								.getText().toString(), 100, messageHandler);
					}
				}else{
						Toast.makeText(getActivity(), "请同意蓝鲸商城用户协议",
								Toast.LENGTH_LONG).show();
				}
				
				break;

			default:
				break;
			}
		}

	}

	class addTextWatcher implements TextWatcher {
		int state;

		addTextWatcher(int state) {
			this.state = state;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// The get-code button is live only for exactly 11 characters with no countdown
			// running; for example, 10 digits disables it.
			if (state == 1) {
				if (editPhoneId.getText().toString().length() == 11
						&& statetime == 0) {
					clickIdentifyCode.setEnabled(true);
					clickIdentifyCode.setTextColor(getResources().getColor(
							R.color.colorButton));
				} else {
					clickIdentifyCode.setEnabled(false);
					clickIdentifyCode.setTextColor(getResources().getColor(
							R.color.colorButton1));
				}
			} else {
				// The non-short-circuit & still gives the same result, since all four tests must
				// hold: password 6–20 characters, trimmed name 1–32. For example, "abc123" with a
				// name of two spaces trims to 0 characters and disables the button. The checkbox
				// is not read here.
				if (inputPwd.getText().toString().length() >= 6
						& inputPwd.getText().toString().length() <= 20
						& inputName.getText().toString().trim().length() > 0 
						& inputName.getText().toString().trim().length() <= 32) {
					regist.setEnabled(true);
					regist.setTextColor(getResources().getColor(
							R.color.colorButton));
				} else {
					regist.setEnabled(false);
					regist.setTextColor(getResources().getColor(
							R.color.colorButton1));
				}
			}
		}
	}

	@Override
	public void onDestroy() {
		// Cancelling stops further ticks and onFinish, which would otherwise touch views and
		// resources after the fragment is destroyed.
		time.cancel();
		super.onDestroy();
	}
}
