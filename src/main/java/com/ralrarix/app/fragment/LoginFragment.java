/*
 * Runs the login screen: it checks the phone and password fields, then sends either a password
 * login or a third-party OAuth login through ConnUtil. Both replies come back to one main-thread
 * MessageHandler, which tells them apart by msg.arg2: 100 for a password login, 200 for a
 * third-party one. Third-party authorization goes through the Umeng social controller, and on
 * success the token, openid and an expiry date are saved in the "loginmsg" preferences before the
 * server request is sent. A success reply is handed to ParseJSONDate.parseUserLogin, and the host
 * activity then finishes with RESULT_OK; the forgot-password and password-free screens end the
 * same way through onActivityResult. onResume refills the phone field from the saved "token"
 * value.
 */
package com.ralrarix.app.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrarix.app.LoginActivity;
import com.ralrarix.app.LoginNoPasswordActivity;
import com.ralrarix.app.MyApplication;
import com.ralrarix.app.R;
import com.ralrarix.app.RetrievePasswordActivity;
import com.ralrarix.app.dao.manage.MainManager;
import com.ralrarix.app.dao.manage.PushidManager;
import com.ralrarix.app.dao.manage.UserInfoManager;
import com.ralrarix.app.other.ProgressDialogs;
import com.ralrarix.app.util.ConnUtil;
import com.ralrarix.app.util.Const;
import com.ralrarix.app.util.ParseJSONDate;
import com.tencent.connect.auth.QQAuth;
import com.tencent.tauth.Tencent;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录 fragment
 * 
 */
public class LoginFragment extends BaseFragment implements
		View.OnClickListener {
	private Button back;
	private TextView qq;
	private TextView wechat, sina;
	private TextView forget_pass, rapid_register;
	private Button mbtn_logint;
	private EditText username, password;
	private TextView nologin;
	/**
	 * login() runs OAuth through this controller. The QQ and WeChat handlers registered in
	 * initView are added to the same social SDK.
	 */
	private UMSocialService mController = UMServiceFactory
			.getUMSocialService("com.umeng.login");
	/**
	 * The host must be a LoginActivity or this cast throws. The no_atonce_login click calls
	 * LoginChange(1) on it.
	 */
	private LoginActivity mLoginActivity;
	/**
	 * Holds the platform tag "weixin", "qq" or "sina", set in onComplete before the third-party
	 * request is sent. It is read again when the reply arrives and passed to parseUserLogin, so it
	 * must still name the platform that started the request.
	 */
	String sinas = "";
	private ImageView show_pass;
	/**
	 * Set to 0 while the password is masked and 1 while it is shown; the show_pass click flips it.
	 */
	private int is_show_pass = 0;
	/**
	 * Static, so every creation of this view replaces the one shared instance.
	 */
	public static QQAuth mQQAuth;
	private Tencent mTencent;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.login_layout, container, false);
		mLoginActivity = (LoginActivity) getActivity();
		Looper looper = Looper.getMainLooper();
		// Bound to the main looper, so replies are handled on the UI thread, where toasts and
		// reads of the EditTexts are allowed. It is created before the views are wired, so any
		// click that sends a request finds it set.
		this.messageHandler = new MessageHandler(looper);
		mQQAuth = QQAuth.createInstance("222222", getActivity());
		mTencent = Tencent.createInstance("222222",
                getActivity());
		initView(view);
		return view;
	}

	private String SCOPE = "https://xui.ptlogin2.qq.com/cgi-bin/xlogin?appid=716027609&pt_3rd_aid=YOUR_QQ_APP_ID&daid=381&pt_skey_valid=1&style=35&s_url=http%3A%2F%2Fconnect.qq.com&refer_cgi=m_authorize&ucheck=1&fall_to_wv=1&status_userip=&scope=add_share,add_topic,list_album,upload_pic,get_simple_userinfo&redirect_uri=auth%3A%2F%2Ftauth.qq.com%2F&response_type=token&client_id=YOUR_QQ_APP_ID";

	/**
	 * 初始化控件并添加点击事件
	 * 
	 * @param view
	 */
	private void initView(View view) {
		back = (Button) view.findViewById(R.id.back);
		nologin = (TextView) view.findViewById(R.id.no_atonce_login);
		qq = (TextView) view.findViewById(R.id.qq_login);
		wechat = (TextView) view.findViewById(R.id.weixin_login);
		sina = (TextView) view.findViewById(R.id.sina_login);
		forget_pass = (TextView) view.findViewById(R.id.forget_pass);
		rapid_register = (TextView) view.findViewById(R.id.rapid_register);
		mbtn_logint = (Button) view.findViewById(R.id.login_btn);
		username = (EditText) view.findViewById(R.id.phone_number);
		password = (EditText) view.findViewById(R.id.login_password);
		show_pass = (ImageView) view.findViewById(R.id.show_pass);
		qq.setOnClickListener(this);
		wechat.setOnClickListener(this);
		sina.setOnClickListener(this);
		forget_pass.setOnClickListener(this);
		rapid_register.setOnClickListener(this);
		mbtn_logint.setOnClickListener(this);
		nologin.setOnClickListener(this);
		back.setOnClickListener(this);
		show_pass.setOnClickListener(this);
		// Each field gets its own watcher instance, so an edit in either field rechecks the button
		// state.
		username.addTextChangedListener(new addTextWatcher());
		password.addTextChangedListener(new addTextWatcher());
		// The QQ and WeChat handlers are registered once per view creation, before any click can
		// start OAuth on those platforms.
		addQQPlatform();
		addWXPlatform();

	}

	/**
	 * Only afterTextChanged does anything; it reads both fields each time rather than just the
	 * edited one.
	 */
	class addTextWatcher implements TextWatcher {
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
			// The button is enabled only when the username is exactly 11 characters and the
			// password has at least 6. For example, an 11-digit number with a 5-character password
			// stays disabled, and typing a sixth character enables it. Until the first edit, the
			// button keeps whatever state the layout gives it.
			if (username.getText().toString().length() == 11
					&& password.getText().toString().length() >= 6) {
				mbtn_logint.setEnabled(true);
			} else {
				mbtn_logint.setEnabled(false);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.no_atonce_login:
			MobclickAgent.onEvent(getActivity(), "register_time");
			mLoginActivity.LoginChange(1);
			break;
		case R.id.login_btn:
			MobclickAgent.onEvent(getActivity(), "login_right");
			// The dialog shown here is closed by MessageHandler when the reply comes in. The tag
			// 100 matches the password-login branch, which checks msg.arg2 == 100.
			ProgressDialogs.commonDialog(getActivity());
			ConnUtil.userlogin(username.getText().toString(), password
					.getText().toString(), MainManager.getInstance(
					getActivity()).getPushindex(), messageHandler,
					100);
			break;
		case R.id.qq_login:
			login(SHARE_MEDIA.QQ);
			break;
		case R.id.sina_login:
			login(SHARE_MEDIA.SINA);
			break;
		case R.id.weixin_login:
			login(SHARE_MEDIA.WEIXIN);
			break;
		case R.id.back:
			getActivity().finish();
			break;
		case R.id.forget_pass:
			MobclickAgent.onEvent(getActivity(), "login_forget");
			// 忘记密码
			Intent forgetPassword = new Intent(this.getActivity(),
					RetrievePasswordActivity.class);
			// Request code 200 is used by both child screens, and onActivityResult finishes this
			// activity when either one returns RESULT_OK.
			startActivityForResult(forgetPassword, 200);
			break;
		case R.id.rapid_register:
			// 快速注册登录
			MobclickAgent.onEvent(getActivity(), "login_nopass");
			Intent fastRegister = new Intent(this.getActivity(),
					LoginNoPasswordActivity.class);
			startActivityForResult(fastRegister, 200);
			break;
		case R.id.show_pass:
			if (is_show_pass == 0) {
				is_show_pass = 1;
				// Changing the input type can move the cursor, so after each switch the selection
				// is put back at the end of the text and typing continues from there.
				password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				Editable etable = password.getText();
				Selection.setSelection(etable, etable.length());
				show_pass.setImageResource(R.drawable.show_psd);
			} else {
				is_show_pass = 0;
				password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				Editable etable = password.getText();
				Selection.setSelection(etable, etable.length());
				show_pass.setImageResource(R.drawable.hide_psd);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 添加QQ平台支持
	 */
	private void addQQPlatform() {
		UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(getActivity(),
				MyApplication.qqappId, MyApplication.qqappKey);
		qqSsoHandler.setTargetUrl("http://www.umeng.com");
		qqSsoHandler.addToSocialSDK();

	}

	/**
	 * 添加微信平台
	 */
	private void addWXPlatform() {
		UMWXHandler wxHandler = new UMWXHandler(getActivity(), MyApplication.wxappId,
				MyApplication.wxappSecret);
		wxHandler.addToSocialSDK();
		wxHandler.setRefreshTokenAvailable(false);
	}

	/**
	 * Starts OAuth for the given platform. Only onComplete moves the login forward; start, error
	 * and cancel just show a toast.
	 */
	private void login(final SHARE_MEDIA platform) {
		mController.doOauthVerify(getActivity(), platform,
				new SocializeListeners.UMAuthListener() {
					@Override
					public void onStart(SHARE_MEDIA platform) {
						Toast.makeText(getActivity(), "授权开始", Toast.LENGTH_SHORT)
								.show();
					}

					@Override
					public void onError(SocializeException e,
							SHARE_MEDIA platform) {
						Toast.makeText(getActivity(), "授权失败", Toast.LENGTH_SHORT)
								.show();
					}

					@Override
					public void onComplete(final Bundle value,
							SHARE_MEDIA platform) {

						// Only these three platforms can reach here from onClick. Any other
						// platform would leave sinas at its earlier value.
						if (SHARE_MEDIA.WEIXIN == platform) {
							sinas = "weixin";
						} else if (SHARE_MEDIA.QQ == platform) {
							sinas = "qq";
						} else if (SHARE_MEDIA.SINA == platform) {
							sinas = "sina";
						}
						setApiLogin(value, platform);
						ProgressDialogs.commonDialog(getActivity());
						// For every platform, the request reads "openid" and "access_token" from
						// the bundle. It is tagged 200 so MessageHandler sends the reply to the
						// third-party branch.
						ConnUtil.qqandweiboLogin(value.getString("openid"),
								value.getString("access_token"),
								PushidManager.getInstance(getActivity())
										.getPushid(), sinas, MainManager
										.getInstance(getActivity())
										.getPushindex(), messageHandler,
								200);
					}

					@Override
					public void onCancel(SHARE_MEDIA platform) {
						Toast.makeText(getActivity(), "授权取消", Toast.LENGTH_SHORT)
								.show();
					}

				});
	}

	/**
	 * 存储登录信息
	 */
	public void setApiLogin(Bundle value, SHARE_MEDIA platform) {
		// The expiry is now plus expires_in seconds. For example, expires_in "7776000" gives now +
		// 7,776,000,000 ms, which is 90 days later, formatted as yyyy/MM/dd HH:mm:ss in the
		// default time zone. If expires_in is missing or not a number, Long.valueOf throws
		// NumberFormatException. Platforms other than these three write nothing.
		if (SHARE_MEDIA.WEIXIN == platform || SHARE_MEDIA.QQ == platform) {
			Long s = System.currentTimeMillis()
					+ Long.valueOf(value.getString("expires_in")) * 1000;
			SimpleDateFormat formatter = new SimpleDateFormat(
					"yyyy/MM/dd HH:mm:ss");

			String date = formatter.format(new Date(s));
			SharedPreferences mpreferences = getActivity()
					.getSharedPreferences("loginmsg", Context.MODE_PRIVATE);
			SharedPreferences.Editor et = mpreferences.edit();
			et.putString("token", value.getString("access_token"));
			et.putString("openid", value.getString("openid"));
			et.putString("expires_in", date);
			// commit() writes synchronously on this thread, so the values are stored before the
			// login request is sent.
			et.commit();
		} else if (SHARE_MEDIA.SINA == platform) {
			Long s = System.currentTimeMillis()
					+ Long.valueOf(value.getString("expires_in")) * 1000;
			SimpleDateFormat formatter = new SimpleDateFormat(
					"yyyy/MM/dd HH:mm:ss");
			String date = formatter.format(new Date(s));
			SharedPreferences mpreferences = getActivity()
					.getSharedPreferences("loginmsg", Context.MODE_PRIVATE);
			SharedPreferences.Editor et = mpreferences.edit();
			// The Sina branch stores the same three preference keys, filled from the bundle's
			// "access_key" and "uid" entries.
			et.putString("token", value.getString("access_key"));
			et.putString("openid", value.getString("uid"));
			et.putString("expires_in", date);
			et.commit();
		}
	}

	/**
	 * 处理登录请求结果(普通登录,第三方登录)
	 */
	private MessageHandler messageHandler;

	/**
	 * 监听
	 */
	class MessageHandler extends Handler {
		public MessageHandler(Looper looper) {
			super(looper);
		}

		/**
		 * msg.arg2 picks the branch, and msg.obj is parsed only when msg.arg1 is 1; any other arg1
		 * shows the network-failure toast. The dialog is closed first, even if the fragment has
		 * been detached. The null-activity check then stops the rest, because toasts and setResult
		 * need the activity.
		 */
		@Override
		public void handleMessage(Message msg) {
			//普通登陆
			if (msg.arg2 == 100) {
				if(ProgressDialogs.isShowings()){
					ProgressDialogs.clones();
				}
				if (getActivity() == null) {
					return;
				}
				if (msg.arg1 == 1) {
					try {
						JSONObject jsonObject = new JSONObject(msg.obj
								.toString());
						// The reply has two status levels. The outer status 1 means the request
						// was handled, and data.status picks the outcome: 1 is success, while 2, 3
						// and 4 show the no-account, wrong-password and frozen-account messages.
						// Any other inner value also shows the wrong-password message.
						if (jsonObject.getInt("status") == 1) {
							JSONObject json = jsonObject.getJSONObject("data");
							Log.e("", "json:"+json);
							if (json.getInt("status") == 1) {
							
								// On success, the login is marked as not third-party, and the
								// entered phone and password are saved under the "token" and
								// "openid" keys. onResume later reads "token" back into the phone
								// field.
								UserInfoManager.getInstance(getActivity()).setThirdparty(false);
								SharedPreferences shared = LoginFragment.this
										.getActivity().getSharedPreferences(
												"loginmsg", Context.MODE_PRIVATE);
								SharedPreferences.Editor editor = shared.edit();
								editor.putString("token", username.getText().toString());
								editor.putString("openid", password.getText().toString());
								editor.commit();	
								
								
								JSONObject dataJson = jsonObject
										.getJSONObject("data");
								// The fixed tag "lqp" takes the place where the third-party branch
								// passes the platform tag.
								ParseJSONDate.parseUserLogin(dataJson,
										getActivity(), "lqp");
	

								// setResult comes before finish so the caller receives RESULT_OK.
								getActivity().setResult(Activity.RESULT_OK);
								getActivity().finish();
							} else if (json.getInt("status") == 2) {
								Toast.makeText(getActivity(), "没有该帐号！",
										Toast.LENGTH_SHORT).show();
							} else if (json.getInt("status") == 4) {
								Toast.makeText(getActivity(), "账户已冻结，请联系客服！",
										Toast.LENGTH_SHORT).show();
							} else if (json.getInt("status") == 3) {
								Toast.makeText(getActivity(), "密码不正确！",
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(getActivity(), "密码不正确！",
										Toast.LENGTH_SHORT).show();
							}
						} else {
							Toast.makeText(getActivity(), "网络连接失败，请重试",
									Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(getActivity(), "网络连接失败，请重试！",
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(getActivity(),
							"网络连接失败，请重试", Toast.LENGTH_SHORT).show();
				}
			}
			//第三方登陆
			if (msg.arg2 == 200) {
				if(ProgressDialogs.isShowings()){
					ProgressDialogs.clones();
				}
				if (getActivity() == null) {
					return;
				}
				// This branch has the same structure as the password branch but passes sinas to
				// parseUserLogin. An unknown inner status or an outer status other than 1 shows a
				// generic login-failed toast instead of the network message.
				if (msg.arg1 == 1) {
					try {
						JSONObject jsonObject = new JSONObject(msg.obj
								.toString());
						if (jsonObject.getInt("status") == 1) {
							JSONObject dataJson = jsonObject
									.getJSONObject("data");
							int status = dataJson.getInt("status");						
							if (status == 1) {
								ParseJSONDate.parseUserLogin(dataJson,
										getActivity(), sinas);
								getActivity().setResult(Activity.RESULT_OK);
								getActivity().finish();
							} else if (status == 2) {
								Toast.makeText(getActivity(), "没有该帐号！",
										Toast.LENGTH_SHORT).show();
							} else if (status == 4) {
								Toast.makeText(getActivity(), "账户已冻结，请联系客服！",
										Toast.LENGTH_SHORT).show();
							} else if (status == 3) {
								Toast.makeText(getActivity(), "密码不正确！",
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(getActivity(), "登录失败！",
										Toast.LENGTH_SHORT).show();
							}
						} else {
							Toast.makeText(getActivity(), "登录失败！",
									Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(getActivity(),
								"网络连接失败，请重试", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(getActivity(),
							"网络连接失败，请重试", Toast.LENGTH_SHORT).show();
				}
			}
		}
	};

	/**
	 * A Handler made with no looper argument binds to the looper of the thread that builds this
	 * fragment. When arg1 is 1, msg.obj must be a JSONObject with expires_in, access_token and
	 * openid. These are saved the same way setApiLogin saves QQ and WeChat values, and then the
	 * third-party request tagged 200 is sent with the current sinas. Any exception, including a
	 * bad cast or a missing key, is printed and dropped.
	 */
	Handler mHandler2 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			final JSONObject jsobjStr;
			switch (msg.arg1) {
			case 1:
				jsobjStr = (JSONObject) msg.obj;
				try {
					Long s = System.currentTimeMillis()
							+ Long.valueOf(jsobjStr.getString("expires_in")
									.toString()) * 1000;
					SimpleDateFormat formatter = new SimpleDateFormat(
							"yyyy/MM/dd HH:mm:ss");
					String date = formatter.format(new Date(s));
					SharedPreferences mpreferences = getActivity()
							.getSharedPreferences("loginmsg",
									Context.MODE_PRIVATE);
					SharedPreferences.Editor et = mpreferences.edit();
					et.putString("token",
							jsobjStr.getString("access_token").toString());
					et.putString("openid", jsobjStr.getString("openid")
							.toString());
					et.putString("expires_in", date);
					et.commit();
					ProgressDialogs.commonDialog(getActivity());
					ConnUtil.qqandweiboLogin(jsobjStr.getString("openid")
							.toString(), jsobjStr.getString("access_token")
							.toString(), PushidManager.getInstance(
							getActivity()).getPushid(), sinas, MainManager
							.getInstance(getActivity()).getPushindex(),
							messageHandler, 200);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 200 is handled here. RESULT_OK from either child screen ends this
		// activity with RESULT_OK as well.
		switch (requestCode) {
		case 200:
			if (resultCode == Activity.RESULT_OK) {
				getActivity().setResult(Activity.RESULT_OK);
				getActivity().finish();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		Const.isLogin = 0;	
		
		SharedPreferences preferences = getActivity().getSharedPreferences(
				"loginmsg", Context.MODE_PRIVATE);
		// "token" holds either a phone number from a password login or an access token from a
		// third-party login. The length-11 check refills the field only with a value of the length
		// the login button requires, so an access token of any other length is left out.
		String userName = preferences.getString("token", "");
		if (userName.length() == 11) {
			username.setText(userName);
		} 				
	}
}
