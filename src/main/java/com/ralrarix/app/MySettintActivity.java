/*
 * Shows the app's account page. It switches between a logged-in and a logged-out panel from the
 * "login" preferences, fetches help and user data on each resume, and sends taps to the order,
 * coupon, address, settings and login screens. ConnUtil network calls report back through
 * MessageHandler on the main looper, keyed by msg.arg2 (200 help info, 300 cart sync after login,
 * 400 user info), with msg.arg1 == 1 meaning the call succeeded. Clicks are ignored until a 400
 * reply sets isClick, and onResume clears it again. onActivityResult chains avatar picking (5
 * gallery, 6 camera) into a crop step (7) and handles returns from login (100), register (200) and
 * the personal center (300).
 */
package com.ralrarix.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrarix.app.dao.manage.MainManager;
import com.ralrarix.app.dao.manage.MessageSupport;
import com.ralrarix.app.dao.manage.PraiseSupport;
import com.ralrarix.app.dao.manage.ShoppingCartSupport;
import com.ralrarix.app.dao.manage.UserInfoManager;
import com.ralrarix.app.other.ProgressDialogs;
import com.ralrarix.app.util.BitmapManager;
import com.ralrarix.app.util.ConnUtil;
import com.ralrarix.app.util.Const;
import com.ralrarix.app.util.StringUtil;
import com.ralrarix.app.view.BindingPhoneDialog;
import com.ralrarix.app.view.ModifyAvatarDialog;
import com.ralrarix.app.view.RoundImageView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MySettintActivity extends Activity {

	private final String TAG = "MySettintActivity";
	// 先更新接口返回的数据
	private String updateUrl;
	/**
	 * Newest version string from the 200 reply's "new" key; it is forwarded to the settings screen
	 * only when non-empty.
	 */
	private String version;
	/**
	 * Seven help links filled from the 200 reply in a fixed order (buyprocess, send, service,
	 * bill, myorder, mymarket, mynfen) and passed as one array to the settings screen; entries
	 * stay null until that reply arrives.
	 */
	private String[] helpUrl = new String[7];
	/**
	 * String form of the reply's integer "update" flag, for example "1" or "0"; a missing key
	 * gives "0".
	 */
	private String update;
	private LinearLayout noLogin_layout, login_layout, alreadybuyparts,
			discount, integral,  phones, setting_layout,addressname_layout;
	private RoundImageView head_image;
	private RelativeLayout switchLayout;
	private TextView mIntegral,discount_count, login, register, name,
			addressname;
	private LinearLayout return_goods_layout;
	private LinearLayout daifukuan, daifahuo, daishouhuo, yiwancheng;
	private TextView daifukuan_count, daifahuo_count, daishouhuo_count;
	//分享有好礼
	private LinearLayout sharefriend;
	/**
	 * Set to this in initView and used as the Context in every call.
	 */
	private Context mSelf;
	private MessageHandler messageHandler;
	/**
	 * The "login" preferences; their bLogin flag decides which panel is visible and whether
	 * guarded entries open.
	 */
	private SharedPreferences login_shared;
	/**
	 * Gate for every MyListener tap. It is false after onResume and debug, and true once a 400
	 * reply with a nonzero status arrives, so taps before that do nothing.
	 */
	private boolean isClick;
	/**
	 * Avatar decoded from the crop result; the previous one is recycled before a new one replaces
	 * it.
	 */
	private Bitmap bitmap;
	private BitmapManager bmpManager;
	/**
	 * Marker shown when the 200 reply flags an update.
	 */
	private ImageView point;
	/**
	 * Camera shots are written under the external storage root, in my_ralrarix/images/screenshots.
	 */
	private static final File FILE_SDCARD = Environment
			.getExternalStorageDirectory();
	private static final File FILE_LOCAL = new File(FILE_SDCARD, "my_ralrarix");
	private static final File FILE_PIC_SCREENSHOT = new File(FILE_LOCAL,
			"images/screenshots");
	/**
	 * Name of the pending camera file. It is static, so it stays with the class rather than the
	 * activity instance between starting the capture (request 6) and reading its result.
	 */
	private static String localTempImageFileName = "";
	/**
	 * Taps counted on popup_entry; at 100 the count resets to 0 and the environment dialog opens.
	 */
	private int add;
	/**
	 * Id passed to showDialog and matched in onCreateDialog.
	 */
	private final int DIALOG = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_setting_layout);
		// On KitKat and later the title bar is padded down by the status bar height that ConnUtil
		// reports.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
			LinearLayout title = (LinearLayout) findViewById(R.id.title_layout);
			int h = ConnUtil.getStatusHeight(this);
			title.setPadding(0,h,0,0);
		}
		initView();
		// The shared progress dialog opened here is closed by the first MessageHandler reply,
		// whatever its code.
		if (!ProgressDialogs.isShow()) {
			ProgressDialogs.commonDialog(this);
		}
	}

	/**
	 * Must run before onResume, because it sets mSelf, login_shared and messageHandler, which
	 * onResume uses. The address row is not wired here; onResume adds its listener.
	 */
	public void initView() {
		mSelf = this;
		bmpManager = new BitmapManager();
		login_shared = mSelf.getSharedPreferences("login",
				MODE_PRIVATE);
		// The handler is bound to the main looper so reply handling can update views directly.
		Looper looper = Looper.getMainLooper();
		messageHandler = new MessageHandler(looper);
		head_image = (RoundImageView) findViewById(R.id.myprompt_setting_pic);
		switchLayout = (RelativeLayout) findViewById(R.id.popup_entry);
		alreadybuyparts = (LinearLayout) findViewById(R.id.alreadybuyparts);
		discount = (LinearLayout) findViewById(R.id.discount);
		integral = (LinearLayout) findViewById(R.id.integral);
		phones = (LinearLayout) findViewById(R.id.serverphone);
		setting_layout = (LinearLayout) findViewById(R.id.setting_layout);
		addressname_layout = (LinearLayout)findViewById(R.id.addressname_layout);
		mIntegral = (TextView) findViewById(R.id.myprompt_setting_integral);
		discount_count = (TextView) findViewById(R.id.myprompt_setting_discount_count);
		point = (ImageView) findViewById(R.id.point);
		noLogin_layout = (LinearLayout) findViewById(R.id.no_login_layout);
		login_layout = (LinearLayout) findViewById(R.id.login_layout);
		return_goods_layout = (LinearLayout) findViewById(R.id.my_return_goods);
		login = (TextView) findViewById(R.id.login);
		register = (TextView) findViewById(R.id.register);
		name = (TextView) findViewById(R.id.login_name);
		addressname = (TextView)findViewById(R.id.addressname);
		daifukuan = (LinearLayout) findViewById(R.id.daifukuan);
		daifahuo = (LinearLayout) findViewById(R.id.daifahuo);
		daishouhuo = (LinearLayout) findViewById(R.id.daishouhuo);
		yiwancheng = (LinearLayout) findViewById(R.id.yiwancheng);
		daifukuan_count = (TextView) findViewById(R.id.daifukuan_count);
		daifahuo_count = (TextView) findViewById(R.id.daifahuo_count);
		daishouhuo_count = (TextView) findViewById(R.id.daishouhuo_count);
		sharefriend = (LinearLayout) findViewById(R.id.share_friend);
		// 监听事件
		sharefriend.setOnClickListener(new MyListener());
		head_image.setOnClickListener(new MyListener());
		setting_layout.setOnClickListener(new MyListener());
		switchLayout.setOnClickListener(new MyListener());
		alreadybuyparts.setOnClickListener(new MyListener());
		discount.setOnClickListener(new MyListener());
		integral.setOnClickListener(new MyListener());
		return_goods_layout.setOnClickListener(new MyListener());
		phones.setOnClickListener(new MyListener());
		login.setOnClickListener(new MyListener());
		register.setOnClickListener(new MyListener());
		login_layout.setOnClickListener(new MyListener());

		daifukuan.setOnClickListener(new MyListener());
		daifahuo.setOnClickListener(new MyListener());
		daishouhuo.setOnClickListener(new MyListener());
		yiwancheng.setOnClickListener(new MyListener());
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(mSelf);
		// Taps stay blocked until the fresh 400 reply requested below sets isClick again.
		isClick = false;
		if (!login_shared.getBoolean("bLogin", false)) {
			noLogin_layout.setVisibility(View.VISIBLE);
			login_layout.setVisibility(View.GONE);
		} else {
			noLogin_layout.setVisibility(View.GONE);
			login_layout.setVisibility(View.VISIBLE);
			// The address row becomes clickable only after a logged-in resume; the listener is
			// never removed afterwards.
			addressname_layout.setOnClickListener(new MyListener());
		}
		
		// An empty stored address shows a prompt. Otherwise the stored JSON is joined as province,
		// city, area and detail, with optString giving "" for any missing key. A parse failure
		// leaves the label unchanged.
		if( UserInfoManager.getInstance(mSelf).getDefaultAddressObj().equals("")){
			addressname.setText("赶紧完善收货地址");
			 
		}else{
			String address = UserInfoManager.getInstance(mSelf).getDefaultAddressObj();
			JSONObject jb;
			try {
				jb = new JSONObject(address);
				addressname.setText(jb.optString("provName")+jb.optString("cityName")+jb.optString("areaName")+jb.optString("detail"));	
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Both requests use the same credentials; their replies come back tagged 200 and 400.
		String uid = UserInfoManager.getInstance(mSelf).getUserid();
		String uindex = MainManager.getInstance(mSelf).getPushindex();
		String ucode = UserInfoManager.getInstance(mSelf).getUserCode();
		ConnUtil.getHelpInfo(uid, uindex, ucode, 200, messageHandler);
		ConnUtil.getUserInfo(uid, uindex, ucode, 400, messageHandler);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(mSelf);
	}

	/**
	 * 跳转到 OrderActivity
	 */
	public void intentOrderActivity(int num) {
		// Proceeds only when logged in; otherwise noLogin has already opened the login screen. It
		// logs an analytics event whose map holds num as both key and value, for example
		// {"2":"2"}, then opens OrderActivity with the tab number as "type".
		if (!noLogin()) {
			Map<String, String> map = null;
			int times = 0;
			if (times == 0) {
				map = new HashMap<String, String>();
			}
			map.put(String.valueOf(num), String.valueOf(num));
			MobclickAgent.onEventValue(mSelf, "my_order", map, times);
			Intent dingdan = new Intent(mSelf, OrderActivity.class);
			dingdan.putExtra("type", num);
			startActivity(dingdan);
		}
		
	}
	
	

	/**
	 * Debug
	 */
	private void debug(int index) {
		// Called from the environment dialog with item index 0, 1 or 2, and rewrites the static
		// service and payment-notify URLs in ConnUtil. Any other index leaves them unchanged but
		// still logs the user out below.
		switch (index) {
		case 0:
			ConnUtil.SERVICE_URL = "http://app.mall.example/m/";
			ConnUtil.NOTIFY_URL = "http://app.mall.example/m/payment/alipayNotify.do";
			Toast.makeText(mSelf, "正式环境！", Toast.LENGTH_SHORT).show();
			break;
		case 1:
			ConnUtil.SERVICE_URL = "http://test.app.mall.example/m/";
			ConnUtil.NOTIFY_URL = "http://test.app.mall.example/m/payment/alipayNotify.do";
			Toast.makeText(mSelf, "测试环境！", Toast.LENGTH_SHORT).show();
			break;
		case 2:
			ConnUtil.SERVICE_URL = "http://192.168.1.223:8080/m/";
			ConnUtil.NOTIFY_URL = "http://test.app.mall.example/m/payment/alipayNotify.do";
			Toast.makeText(mSelf, "本地环境！", Toast.LENGTH_SHORT).show();
			break;

		default:
			break;
		}
		// 清楚登录信息
		SharedPreferences shared = getSharedPreferences("login",
				MODE_PRIVATE);
		// Logout mirrors BindingPhoneDialog.anewLogin. The login preferences are cleared except
		// for logintype and a false bLogin, the default address is reset, and the cattlepenmyapply
		// preferences are wiped.
		Editor shared_editor = shared.edit();
		shared_editor.clear();
		shared_editor.putString("logintype", "blqp");
		shared_editor.putBoolean("bLogin", false);
		shared_editor.commit();

		UserInfoManager.getInstance(mSelf).setDefaultAddressId("");
		UserInfoManager.getInstance(mSelf).setDefaultAddressObj(null);
		Const.isActivity = 1;
		// 退出功能喂了清空缓存中的数据
		SharedPreferences mSharedPreferences = mSelf
				.getSharedPreferences("cattlepenmyapply", MODE_PRIVATE);
		Editor myshared_editor = mSharedPreferences.edit();
		myshared_editor.clear();
		myshared_editor.commit();

		// isClick is cleared and the logged-out panel shown. Help and user info are then requested
		// again against the new URLs, with the progress dialog up.
		isClick = false;
		noLogin_layout.setVisibility(View.VISIBLE);
		login_layout.setVisibility(View.GONE);
		if (!ProgressDialogs.isShow()) {
			ProgressDialogs.commonDialog(this);
		}
		String uid = UserInfoManager.getInstance(mSelf).getUserid();
		String uindex = MainManager.getInstance(mSelf).getPushindex();
		String ucode = UserInfoManager.getInstance(mSelf).getUserCode();
		ConnUtil.getHelpInfo(uid,uindex,ucode, 200, messageHandler);
		ConnUtil.getUserInfo(uid,uindex,ucode, 400, messageHandler);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {

		// Items come from R.array.curid, and the tapped position goes straight to debug, so the
		// item order must match its cases.
		case DIALOG:
			AlertDialog.Builder b = new AlertDialog.Builder(this);
			b.setItems(R.array.curid, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					debug(which);
				}
			});
			dialog = b.create();
			break;
		default:
			break;
		}
		return dialog;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 5 is the gallery pick. A uri with an authority is resolved through the content
		// resolver to a file path in the DATA column; a uri without one is used by its path
		// directly. Either way the path goes to CropImageActivity under request 7.
		if (requestCode == 5 && resultCode == RESULT_OK) {
			// 获取相册
			if (data != null) {
				// 得到图片的全路径
				Uri uri = data.getData();
				if (!TextUtils.isEmpty(uri.getAuthority())) {
					// 查询选择图片
					Cursor cursor = getContentResolver().query(uri,
							new String[] { MediaStore.Images.Media.DATA },
							null, null, null);
					// 返回 没找到选择图片
					if (null == cursor) {
						Toast.makeText(mSelf, "图片没找到", Toast.LENGTH_SHORT)
								.show();
						return;
					}
					// 光标移动至开头 获取图片路径
					int columnIndex = cursor
							.getColumnIndex(MediaStore.Images.Media.DATA);
					// Without a first row or a DATA column no path can be read, so the cursor is
					// closed and the user is told.
					if (!cursor.moveToFirst() || columnIndex < 0) {
						cursor.close();
						Toast.makeText(mSelf, "图片没找到", Toast.LENGTH_SHORT)
								.show();
						return;
					}
					String pathImage = cursor.getString(columnIndex);
					cursor.close();
					Intent mIntent = new Intent(this, CropImageActivity.class);
					mIntent.putExtra("path", pathImage);
					startActivityForResult(mIntent, 7);
				} else {
					Intent mIntent = new Intent(this, CropImageActivity.class);
					mIntent.putExtra("path", uri.getPath());
					startActivityForResult(mIntent, 7);
				}
			}
		} else if (requestCode == 6 & resultCode == RESULT_OK) {
			// Request 6 is the camera. The photo was written to the file named by
			// localTempImageFileName, so that name must still be the one set before the capture.
			File f = new File(FILE_PIC_SCREENSHOT, localTempImageFileName);
			Intent mIntent = new Intent(this, CropImageActivity.class);
			mIntent.putExtra("path", f.getAbsolutePath());
			startActivityForResult(mIntent, 7);
		} else if (requestCode == 7 & resultCode == RESULT_OK) {
			// Request 7 returns the cropped file's path in the "path" extra.
			if (data != null) {
				String bitName = data.getStringExtra("path");
				// The old bitmap is recycled first so its pixel memory is freed before the new
				// decode.
				if (bitmap != null && !bitmap.isRecycled()) {
					bitmap.recycle();
					bitmap = null;
				}
				bitmap = BitmapFactory.decodeFile(bitName);
				head_image.setScaleType(ScaleType.FIT_XY);
				head_image.setImageBitmap(bitmap);
			}
		} else if (requestCode == 100 && resultCode == RESULT_OK) {
			// Request 100 is a login from noLogin or the login button. It refreshes the panels,
			// sets loginbsign = 1 in loginmsg, offers phone binding, then syncs the cart with the
			// server; that reply arrives as code 300.
			if (!login_shared.getBoolean("bLogin", false)) {
				noLogin_layout.setVisibility(View.VISIBLE);
				login_layout.setVisibility(View.GONE);
			} else {
				noLogin_layout.setVisibility(View.GONE);
				login_layout.setVisibility(View.VISIBLE);

			}
			SharedPreferences loginmsg = mSelf
					.getSharedPreferences("loginmsg", MODE_PRIVATE);
			Editor editor = loginmsg.edit();
			editor.putInt("loginbsign", 1);
			editor.commit();
			Toast.makeText(mSelf, "登录成功", Toast.LENGTH_LONG).show();
			getBindingPhone();
			if (!ProgressDialogs.isShow()) {
				ProgressDialogs.commonDialog(this);
			}
			ConnUtil.setLoginCartMsg(mSelf, UserInfoManager.getInstance(mSelf)
					.getUserid(), MainManager.getInstance(mSelf)
					.getPushindex(), UserInfoManager.getInstance(mSelf)
					.getUserCode(), messageHandler, 300);
		} else if (requestCode == 200 && resultCode == RESULT_OK) {
			// Request 200 comes from the register button. There is no cart sync here, and
			// Const.isLogin decides whether the toast reports login (0) or registration (anything
			// else).
			if (!login_shared.getBoolean("bLogin", false)) {
				noLogin_layout.setVisibility(View.VISIBLE);
				login_layout.setVisibility(View.GONE);
			} else {
				noLogin_layout.setVisibility(View.GONE);
				login_layout.setVisibility(View.VISIBLE);
			}
			getBindingPhone();
			SharedPreferences loginmsg = mSelf
					.getSharedPreferences("loginmsg", MODE_PRIVATE);
			Editor editor = loginmsg.edit();
			editor.putInt("loginbsign", 1);
			editor.commit();
			if (Const.isLogin == 0) {
				Toast.makeText(mSelf, "登录成功", Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(mSelf, "注册成功", Toast.LENGTH_LONG).show();
			}
		} else if (requestCode == 300 && resultCode == RESULT_OK) {
			// Request 300 returns from the personal center and only sets loginbsign.
			SharedPreferences loginmsg = mSelf
					.getSharedPreferences("loginmsg", MODE_PRIVATE);
			Editor editor = loginmsg.edit();
			editor.putInt("loginbsign", 1);
			editor.commit();
		}
	}

	/**
	 * 不是登陆状态时跳转到 LoginActivity
	 */
	public boolean noLogin() {
		// Returns true when bLogin is false, after starting LoginActivity in state 0 under request
		// 100. Callers go on only when it returns false.
		boolean b = false;
		if (!login_shared.getBoolean("bLogin", false)) {
			Intent intent = new Intent(mSelf, LoginActivity.class);
			intent.putExtra("state", 0);
			startActivityForResult(intent, 100);
			b = true;
		}
		return b;
	}

	/**
	 * 登录退出绑定手机号码对话框
	 */
	public void getBindingPhone() {
		// Shows the binding dialog only when ConnUtil.getLoginType is true and no bound phone is
		// stored.
		if (ConnUtil.getLoginType(this)
				&& UserInfoManager.getInstance(mSelf).getBindPhone()
						.equals("")) {
			BindingPhoneDialog bind = new BindingPhoneDialog(this) {

				@Override
				public void anewLogin() {
					// Logs out with the same steps as debug and sets RESULT_OK, then dismisses.
					// noLogin then reopens the login screen, because bLogin is now false.
					super.anewLogin();
					SharedPreferences shared = getSharedPreferences(
							"login", MODE_PRIVATE);
					Editor shared_editor = shared.edit();
					shared_editor.clear();
					shared_editor.putString("logintype", "blqp");
					shared_editor.putBoolean("bLogin", false);
					shared_editor.commit();
					UserInfoManager.getInstance(mSelf)
							.setDefaultAddressId("");
					UserInfoManager.getInstance(mSelf)
							.setDefaultAddressObj(null);
					setResult(RESULT_OK);
					Const.isActivity = 1;
					SharedPreferences mSharedPreferences = getSharedPreferences(
							"cattlepenmyapply", MODE_PRIVATE);
					Editor myshared_editor = mSharedPreferences.edit();
					myshared_editor.clear();
					myshared_editor.commit();
					dismiss();
					noLogin();
				}

				@Override
				public void exitdialog() {
					// Dismisses the dialog and finishes this activity before the superclass step
					// runs.
					dismiss();
					finish();
					super.exitdialog();
				}

			};
			bind.show();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns false without calling the superclass, so this activity handles no key presses
		// itself.
		return false;
	}

	class MessageHandler extends Handler {

		public MessageHandler(Looper l) {
			super(l);
		}

		@Override
		public void handleMessage(Message msg) {
			// Any reply closes the progress dialog, so one reply ends the wait even if the other
			// request is still pending.
			if (ProgressDialogs.isShow()) {
				ProgressDialogs.clones();
			}
			// Code 200, help info. getInt and getJSONObject throw when status or data is missing;
			// that lands in the catch, which only prints the trace.
			if (msg.arg2 == 200) {
				if (msg.arg1 == 1) {
					try {
						JSONObject jsonObject = new JSONObject(msg.obj
								.toString());
						int status = jsonObject.getInt("status");
						Log.e(TAG, "200:" + status);
						if (status == 0) {
							Toast.makeText(mSelf, R.string.network_error, Toast.LENGTH_LONG)
									.show();
						} else {
							JSONObject json = jsonObject.getJSONObject("data");
							Log.e(TAG, "data:" + json);

							// update == 1 shows the marker; a missing key reads as 0 and hides it.
							if (json.optInt("update") == 1) {
								point.setVisibility(View.VISIBLE);
							} else {
								point.setVisibility(View.GONE);
							}
							setShareMsg(json.optString("sharetitle"),
									json.optString("sharecontent"),
									json.optString("shareurl"),
									json.optString("num"),
									json.optString("shareWicketTitle"),
									json.optString("shareWicketContent"));
							// Counts are shown with units; for example, fen 120 gives "120 个" and
							// salenum 3 gives "3 张".
							mIntegral.setText(String.valueOf(json.optInt("fen"))+" 个");
							discount_count.setText(String.valueOf(json.optInt("salenum"))+" 张");
							
							name.setText(json.optString("name"));

							// These values feed the settings screen when setting_layout is tapped.
							update = String.valueOf(json.optInt("update"));
							updateUrl = json.optString("url");
							version = json.optString("new");
							helpUrl[0] = json.optString("buyprocess");
							helpUrl[1] = json.optString("send");
							helpUrl[2] = json.optString("service");
							helpUrl[3] = json.optString("bill");
							helpUrl[4] = json.optString("myorder");
							helpUrl[5] = json.optString("mymarket");
							helpUrl[6] = json.optString("mynfen");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					Toast.makeText(mSelf, R.string.network_error, Toast.LENGTH_LONG).show();
				}
			}
			// Code 300, cart sync after login. The local cart, notifications and praise notices
			// are deleted only when both the outer and inner status are 1. Any other outcome,
			// including a parse error, shows the network error toast.
			if (msg.arg2 == 300) {
				if (msg.arg1 == 1) {
					try {
						JSONObject mJSONObject = new JSONObject(msg.obj
								.toString());
						int status = mJSONObject.optInt("status");
						Log.e(TAG, "300:" + status);
						if (status == 1) {
							JSONObject data = mJSONObject
									.getJSONObject("data");
							Log.e(TAG, "data:" + data);
							if (data.optInt("status") == 1) {
								ShoppingCartSupport cartsupport = new ShoppingCartSupport(
										mSelf);
								MessageSupport messagesupport = MessageSupport
										.getInstance(mSelf);
								PraiseSupport praisesupport = new PraiseSupport(
										mSelf);
								// 清空购物车
								cartsupport.getDeleteCartAll();
								// 清空通知消息
								messagesupport.getDeleteAll();
								// 清空好评返现通知
								praisesupport.getDeleteAll();
							} else {
								Toast.makeText(mSelf, R.string.network_error, Toast.LENGTH_LONG)
										.show();
							}
						} else {
							Toast.makeText(mSelf, R.string.network_error, Toast.LENGTH_LONG)
									.show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(mSelf, R.string.network_error, Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(mSelf, R.string.network_error, Toast.LENGTH_LONG).show();
				}
			}
			// Code 400, user info. A nonzero status unlocks taps even when data is absent, because
			// isClick is set before data is checked.
			if (msg.arg2 == 400) {
				if (msg.arg1 == 1) {
					try {
						JSONObject jsonObject = new JSONObject(msg.obj
								.toString());
						int status = jsonObject.getInt("status");
						Log.e(TAG, "400:" + status);
						if (status == 0) {
							Toast.makeText(mSelf, R.string.network_error, Toast.LENGTH_LONG)
									.show();
						} else {
							isClick = true;
							JSONObject json = jsonObject.optJSONObject("data");
							Log.e(TAG, "400:" + jsonObject);
							if (json != null) {
								final String names = json.optString("name");
								final int salenum = json.optInt("salenum");
								final int fen = json.optInt("fen");
								name.setText(names);
								discount_count.setText(String.valueOf(salenum)+" 张");
								mIntegral.setText(String.valueOf(fen)+" 个");
								
								// A non-empty head url is loaded into the avatar through
								// BitmapManager; otherwise the default head image is set.
								if (!TextUtils
										.isEmpty(json.optString("head"))) {
									bmpManager.loadBitmap(json
											.optString("head"), head_image);
								} else {
									head_image
											.setImageResource(R.drawable.customer_defaulthead);
								}

								// Name and counters are hidden when logged out, even though the
								// reply filled them in.
								if (!login_shared.getBoolean("bLogin", false)) {
									name.setVisibility(View.GONE);
									discount_count.setVisibility(View.GONE);
									mIntegral.setVisibility(View.GONE);
								} else {
									name.setVisibility(View.VISIBLE);
									discount_count.setVisibility(View.VISIBLE);
									mIntegral.setVisibility(View.VISIBLE);
								}
								JSONObject ordernumObj = json
										.optJSONObject("ordernum");
								// Each badge shows only for a positive count and is capped at 99.
								// For example, type1 = 150 shows "99", 7 shows "7", and 0 hides
								// the badge; a missing ordernum hides all three.
								if (ordernumObj != null) {
									int type1 = ordernumObj.optInt("type1");
									int type2 = ordernumObj.optInt("type2");
									int type3 = ordernumObj.optInt("type3");
									if (type1 > 0) {
										daifukuan_count.setVisibility(View.VISIBLE);
										if(type1 > 99){
											daifukuan_count.setText("99");
										}else{
											daifukuan_count.setText(String.valueOf(type1));
										}
									} else {
										daifukuan_count.setVisibility(View.GONE);
									}
									if (type2 > 0) {
										daifahuo_count.setVisibility(View.VISIBLE);
										if(type2 > 99){
											daifahuo_count.setText("99");
										}else{
											daifahuo_count.setText(String.valueOf(type2));
										}
									} else {
										daifahuo_count.setVisibility(View.GONE);
									}
									if (type3 > 0) {
										daishouhuo_count.setVisibility(View.VISIBLE);
										if(type3 > 99){
											daishouhuo_count.setText("99");
										}else{
											daishouhuo_count.setText(String.valueOf(type3));
										}
									} else {
										daishouhuo_count.setVisibility(View.GONE);
									}
								} else {
									daifukuan_count.setVisibility(View.GONE);
									daifahuo_count.setVisibility(View.GONE);
									daishouhuo_count.setVisibility(View.GONE);
								}
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					Toast.makeText(mSelf, R.string.network_error, Toast.LENGTH_LONG).show();
				}
			}
		}

	}

	public class MyListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (isClick) {
				// 连续点击100次弹出环境切换对话框
				if (v.getId() == R.id.popup_entry) {
					// Counted before the fast-click filter, so rapid taps still count toward 100.
					add++;
					if (add == 100) {
						add = 0;
						showDialog(DIALOG);
					}
				}
				// A tap is dropped when StringUtil.isFastDoubleClick returns true.
				if (StringUtil.isFastDoubleClick()) {
					return;
				}
				Intent intent;
				switch (v.getId()) {
				case R.id.myprompt_setting_pic:
					ModifyAvatarDialog modifyAvatarDialog = new ModifyAvatarDialog(
							mSelf) {
						@Override
						public void doGoToPhone() {
							dismiss();
							// The camera is offered only with mounted external storage; otherwise
							// the dialog just closes.
							if (Environment.getExternalStorageState().equals(
									Environment.MEDIA_MOUNTED)) {
								try {
									localTempImageFileName = "";
									// The name is the current time in milliseconds plus ".png",
									// kept so the request 6 result can find the same file.
									localTempImageFileName = String
											.valueOf(new Date().getTime())
											+ ".png";
									File filePath = FILE_PIC_SCREENSHOT;
									if (!filePath.exists()) {
										filePath.mkdirs();
									}
									Intent intent = new Intent(
											MediaStore.ACTION_IMAGE_CAPTURE);
									File f = new File(filePath,
											localTempImageFileName);
									Uri u = Uri.fromFile(f);
									intent.putExtra("orientation", 0);
									intent.putExtra(MediaStore.EXTRA_OUTPUT, u);
									// If no app handles the capture intent, the toast is shown
									// instead.
									startActivityForResult(intent, 6);
								} catch (ActivityNotFoundException e) {
									Toast.makeText(mSelf, "没有可用的相机", Toast.LENGTH_SHORT)
											.show();
								}
							}
						}

						@Override
						public void doGoToImg() {
							dismiss();
							// 选择图片
							Intent intent = new Intent();
							intent.setAction(Intent.ACTION_PICK);
							intent.setType("image/*"); // 选择图片
							// The pick result arrives in onActivityResult as request 5.
							startActivityForResult(intent, 5);
						}
					};
					modifyAvatarDialog.show();
					break;
				case R.id.addressname_layout:
					// With no default address id, the add screen opens with flag 1; otherwise the
					// address list opens.
					if(UserInfoManager.getInstance(mSelf).getDefaultAddressId().equals("")){
						intent = new Intent(mSelf, AddAddressActivity.class);
						intent.putExtra("flag", 1);
						startActivity(intent);
					}else{
						intent = new Intent(mSelf, AddressManageActivity.class);
						startActivity(intent);
					}
					
					break;
				case R.id.login:
					// 登录
					intent = new Intent(mSelf, LoginActivity.class);
					intent.putExtra("state", 0);
					// State 0 with request 100 means login; state 1 with request 200 means
					// registration.
					startActivityForResult(intent, 100);
					break;

				case R.id.register:
					// 快速注册
					intent = new Intent(mSelf, LoginActivity.class);
					intent.putExtra("state", 1);
					startActivityForResult(intent, 200);
					break;
				case R.id.login_layout:
					// 个人中心
					intent = new Intent(mSelf, PersonCenterActivity.class);
					// The return from the personal center arrives as request 300.
					startActivityForResult(intent, 300);
					break;
				case R.id.alreadybuyparts:
					// These four entries need a login; otherwise noLogin redirects and the target
					// screen is not opened.
					if (!noLogin()) {
						MobclickAgent.onEvent(mSelf, "my_order_history");
						intent = new Intent(mSelf,
								AlreadyBuyPartsActivity.class);
						startActivity(intent);
					}
					break;
				case R.id.discount:
					if (!noLogin()) {
						MobclickAgent.onEvent(mSelf, "my_coupon");
						intent = new Intent(mSelf, DiscountActivity.class);
						startActivity(intent);
					}
					break;
				case R.id.integral:
					if (!noLogin()) {
						MobclickAgent.onEvent(mSelf, "my_coins");
						intent = new Intent(mSelf, IntegralActivity.class);
						startActivity(intent);
					}
					break;
				case R.id.my_return_goods:
					if (!noLogin()) {
						MobclickAgent.onEvent(mSelf, "returns");
						intent = new Intent(mSelf, ReturnGoodsActivity.class);
						startActivity(intent);
					}
					break;
				case R.id.serverphone:
					MobclickAgent.onEvent(mSelf, "service_tel");
					// Builds a confirm dialog from show_msg_dialog. Its confirm button dials the
					// number in R.string.phone_number with a CALL intent and closes the dialog.
					final Dialog dialog = new Dialog(mSelf, R.style.alert_dialog);
					View view = LayoutInflater.from(mSelf).inflate(
							R.layout.show_msg_dialog, null);
					TextView msgs = (TextView) view
							.findViewById(R.id.show_msg_dialog);
					Button cancel = (Button) view
							.findViewById(R.id.cancle_btn);
					Button confrim = (Button) view
							.findViewById(R.id.confim_btn);
					confrim.setText("拨号");
					msgs.setText(Html
							.fromHtml(getString(R.string.hint_phone)));
					confrim.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent j = new Intent();
							j.setAction("android.intent.action.CALL");
							j.setData(Uri.parse("tel:"
									+ getResources().getString(
											R.string.phone_number)));
							startActivity(j);
							dialog.dismiss();
						}
					});
					cancel.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							dialog.dismiss();
						}
					});
					dialog.setContentView(view);
					dialog.show();
					break;
				case R.id.setting_layout:
					if (!noLogin()) {
						MobclickAgent.onEvent(MySettintActivity.this, "setting");
						intent = new Intent(mSelf, PersonalSettingsActivity.class);
						// helpUrl is created with the field, so the array is always attached, but
						// its entries are null until a 200 reply fills them. The other three
						// extras are added only when non-empty.
						if(helpUrl != null){
							Bundle b = new Bundle();
							b.putStringArray("url", helpUrl);
							intent.putExtras(b);
						}
						if(update != null && !"".equals(update)){
							intent.putExtra("update", update);
						}
						if(updateUrl != null && !"".equals(updateUrl)){
							intent.putExtra("updateUrl", updateUrl);
						}
						if(version != null && !"".equals(version)){
							intent.putExtra("version", version);
						}
						startActivity(intent);
					}
					break;
				case R.id.share_friend:
					MobclickAgent.onEvent(mSelf, "share_to");
					intent = new Intent(MySettintActivity.this, ShareFavorableActivity.class);
					startActivity(intent);
					break;
				// Order tabs map to types 1 to 4 in the order daifukuan, daifahuo, daishouhuo,
				// yiwancheng. The first three match the badge counts type1 to type3.
				case R.id.daifukuan:
					intentOrderActivity(1);
					break;
				case R.id.daifahuo:
					intentOrderActivity(2);
					break;
				case R.id.daishouhuo:
					intentOrderActivity(3);
					break;
				case R.id.yiwancheng:
					intentOrderActivity(4);
					break;
				default:
					break;
				}
			}
		}
	}
	/**
	 * Copies the six share texts from the 200 reply into UserInfoManager, one setter each.
	 */
	public void setShareMsg(String shareTitle, String shareContent,
			String shareUrl, String num, String shareWicketTitle,
			String shareWicketContent) {
		UserInfoManager.getInstance(this).setShareTitle(shareTitle);
		UserInfoManager.getInstance(this).setShareContent(shareContent);
		UserInfoManager.getInstance(this).setShareUrl(shareUrl);
		UserInfoManager.getInstance(this).setShareNum(num);
		UserInfoManager.getInstance(this).setShareWicketTitle(shareWicketTitle);
		UserInfoManager.getInstance(this).setShareWicketContent(
				shareWicketContent);
	}
}
