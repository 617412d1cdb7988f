/*
 * Runs the help-to-buy demand screen. A logged-in user sees the stored default address, adds
 * photos from the gallery or camera, and submits them with a typed message. Each photo is
 * compressed and uploaded on its own. The server's image URLs are collected in numUrl and urlList,
 * and loadData later sends them with the address fields. Every network reply comes back through
 * MessageHandler, where arg2 picks the request kind: 100 for submit, 200 for upload and 300 for
 * the login sync. bmpList drives the grid adapter, and typemap records which of three photo slots
 * are filled. setBtnBg enables submit only when an address exists and at least one photo is
 * uploaded.
 */
package com.ralrarix.app;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrarix.app.bean.DemandBan;
import com.ralrarix.app.dao.manage.MainManager;
import com.ralrarix.app.dao.manage.MessageSupport;
import com.ralrarix.app.dao.manage.PraiseSupport;
import com.ralrarix.app.dao.manage.ShoppingCartSupport;
import com.ralrarix.app.dao.manage.UserInfoManager;
import com.ralrarix.app.other.ProgressDialogs;
import com.ralrarix.app.util.ConnUtil;
import com.ralrarix.app.util.Const;
import com.ralrarix.app.util.StringUtil;
import com.ralrarix.app.view.BindingPhoneDialog;
import com.ralrarix.app.view.DemandImgDialog;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 帮购（购买需求）
 */
public class DemandActivity extends TitleActivity {
	/**
	 * Shows the uploaded thumbnails plus a trailing add cell. It stays hidden, with surface_layout
	 * shown instead, until the first upload succeeds.
	 */
	private GridView gv;
	/**
	 * Receives every ConnUtil reply. msg.arg2 names the request and msg.arg1 == 1 marks a JSON
	 * reply.
	 */
	private MessageHandler messageHandler; // 消息处理器
	private ProgressBar bar; // 上传图片进度条布局
	private EditText editText; // 留言输入框
	/** 图片来源：0 本地图片，1 拍照 */
	private int isPhoto;
	/**
	 * Set by getAddress when a stored default address exists. setBtnBg needs it to enable submit.
	 */
	private boolean isAddress;
	/**
	 * Slot of the photo being picked. 1 replaces the first grid item, 2 and 3 are appended, and 0
	 * means untyped once the slots are used. It is read when the upload reply arrives.
	 */
	private int type;
	/**
	 * Request code of the last picker result (5 gallery, 6 camera). compressBySize reads it to
	 * decide on rotation.
	 */
	private int reqCode;
	private Context mSelf;
	/** 选择的本地图片路径 */
	private String path;
	private LinearLayout submit; // 提交按钮
	/** 头部帮助信息文本 */
	private TextView help;
	private String url = "http://shop.example/resource/html/helptobuy.html";
	private TextView address_text;// 地址文本框
	private TextView name;// 姓名文本框
	private TextView phone;// 联系电话文本框
	private LinearLayout address_layout; // 地址布局
	private LinearLayout surface_layout; // 添加界面选择布局
	private LinearLayout no_address_layout; // 沒有地址布局
	private LinearLayout no_login_layout;
	/** 待上传的图片数据 */
	private ArrayList<String> oneList;

	private static final File FILE_SDCARD = Environment
			.getExternalStorageDirectory();// 获取SD卡目录
	private static final File FILE_LOCAL = new File(FILE_SDCARD, "my_ralrarix");// 本地目录
	/** 拍照生成照片目录 */
	private static final File FILE_PIC_SCREENSHOT = new File(FILE_LOCAL,
			"images/screenshots");
	/** 上传到服务器返回的图片路径 */
	private ArrayList<String> urlList;
	private MyAdapter myAdapter;
	private ImageView back;
	/**
	 * Set only by a type 1 upload, and each later type 1 upload overwrites it. It stays null if
	 * none was uploaded.
	 */
	private String numUrl; // 上传处方单临时图
	private int provId; // 省份ID
	private int cityId; // 市ID
	private int areaId; // 县ID
	/**
	 * addrId and the three region ids are filled from the default address JSON in getAddress.
	 */
	private String addrId; // 收货地址ID
	/**
	 * Timestamp-based name of the camera output file. It is set before the camera starts and read
	 * back in updatePhoto when isPhoto is 1.
	 */
	private static String localTempImageFileName = "";
	/**
	 * Latest compressed photo. It joins bmpList only after the server confirms the upload.
	 */
	private Bitmap tempBmp;
	private ArrayList<DemandBan> bmpList; // 处方单图片数据源
	/**
	 * Maps slot 1..3 to 0 (empty) or 1 (uploaded). Insertion order 1, 2, 3 makes the first-zero
	 * searches pick the lowest empty slot.
	 */
	private LinkedHashMap<Integer, Integer> typemap; // 保存图片类型

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initView must run before initListener, because the listeners are attached to views
		// looked up there.
		setContentView(R.layout.demand_activity);
		initView();
		initListener();
	}

	public void initView() {
		mSelf = this;
		oneList = new ArrayList<String>();
		urlList = new ArrayList<String>();
		// Bound to the main looper, so replies from network threads update views on the UI thread.
		messageHandler = new MessageHandler(Looper.getMainLooper()); // 消息处理器
		bmpList = new ArrayList<DemandBan>();
		typemap = new LinkedHashMap<Integer, Integer>();
		typemap.put(1, 0); // 处方单图片
		typemap.put(2, 0); // 纸质图片
		typemap.put(3, 0); // 车辆上标准照图片
		back = (ImageView) findViewById(R.id.demand_back);
		bar = (ProgressBar) findViewById(R.id.help_pay_progress_bar);
		help = (TextView) findViewById(R.id.help_pay_top_advertisement_text);
		editText = (EditText) findViewById(R.id.help_pay_edit_text);
		name = (TextView) findViewById(R.id.tv_name);
		phone = (TextView) findViewById(R.id.tv_phone);
		address_text = (TextView) findViewById(R.id.address_text);
		address_layout = (LinearLayout) findViewById(R.id.lin_address);
		surface_layout = (LinearLayout) findViewById(R.id.add_photo_linearlayout);
		no_address_layout = (LinearLayout) findViewById(R.id.no_address);
		no_login_layout = (LinearLayout) findViewById(R.id.no_login);
		submit = (LinearLayout) findViewById(R.id.order_buy_button);
		myAdapter = new MyAdapter(mSelf);
		gv = (GridView) findViewById(R.id.photo_gridview);
		gv.setAdapter(myAdapter);
	}

	/** 监听 */
	private void initListener() {
		// Each view gets its own listener instance, but all share the same id switch.
		back.setOnClickListener(new onAllClickListener());
		help.setOnClickListener(new onAllClickListener());
		submit.setOnClickListener(new onAllClickListener());
		address_layout.setOnClickListener(new onAllClickListener());
		no_address_layout.setOnClickListener(new onAllClickListener());
		no_login_layout.setOnClickListener(new onAllClickListener());
		surface_layout.setOnClickListener(new onAllClickListener());
	}

	/** 监听 */
	class onAllClickListener implements android.view.View.OnClickListener {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.demand_back:
				// Leaves without asking only when the message is blank and no photo is attached.
				// Otherwise it asks for confirmation first.
				if (TextUtils.isEmpty(editText.getText().toString().trim())
						&& (bmpList == null || bmpList.size() <= 0)) {
					finish();
				} else {
					showAlert();
				}
				break;
			case R.id.help_pay_top_advertisement_text:
				Intent intent = new Intent(mSelf, CowbigHelpPayWebActivity.class);
				intent.putExtra("ExtraTitle", "牛大帮购流程");
				intent.putExtra("ExtraWebUrl", url);
				startActivity(intent);
				break;
			case R.id.order_buy_button:
				MobclickAgent.onEvent(mSelf, "help_sub");
				// Submit is only clickable after setBtnBg enabled it, so an address and at least
				// one photo exist here.
				loadData();
				break;
			case R.id.lin_address: // 用户地址
				Intent intent_address = new Intent(mSelf,
						AddressManageActivity.class);
				// state 2 tells the address screen it was opened from this screen.
				intent_address.putExtra("state", 2); // 代表从求帮购过去
				startActivity(intent_address);
				break;
			case R.id.add_photo_linearlayout: // 添加处方单
				// The photo picker opens for type 1 only when logged in.
				if (UserInfoManager.getInstance(mSelf).getbLogin()) {
					type = 1;
					setPhotos();
				} else {
					Toast.makeText(mSelf, "请先登录！", Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.no_address: // 请添加地址
				Intent intent_address2 = new Intent(mSelf,
						AddressManageActivity.class);
				intent_address2.putExtra("state", 2); // 代表从求帮购过去
				startActivity(intent_address2);
				break;
			case R.id.no_login: // 请登录
				Intent intent_login = new Intent(mSelf, LoginActivity.class);
				// Request code 300 is handled in onActivityResult, which starts the cart sync.
				startActivityForResult(intent_login, 300);
				break;
			default:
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
			// Every reply first closes the progress dialog opened by loadData or the login sync.
			if (ProgressDialogs.isShow()) {
				ProgressDialogs.clones();
			}
			// Submit reply. Success needs a non-zero top-level status and data.status == 1. Any
			// other arg1 carries an error string to show.
			if (msg.arg2 == 100) { // 订单
				if (msg.arg1 == 1) {
					try {
						JSONObject jsonObject = new JSONObject(
								msg.obj.toString());
						if (jsonObject.getInt("status") != 0) {
							JSONObject dataJson = jsonObject
									.getJSONObject("data");
							if (dataJson.optInt("status") == 1) {
								Toast.makeText(mSelf, "需求单提交成功！",
										Toast.LENGTH_SHORT).show();
								// Finishes every tracked activity and then clears the list, so the
								// result screen starts with no stale entries.
								for (int i = 0; i < MyApplication.listactivity
										.size(); i++) {
									MyApplication.listactivity.get(i).finish();
								}
								// 先清空数组
								MyApplication.listactivity.clear();
								startActivity(new Intent(mSelf,
										DemandResultActivity.class)); // 前往结果界面
								finish(); // 关闭界面
							} else {
								Toast.makeText(mSelf, "提交失败！",
										Toast.LENGTH_SHORT).show();
							}
						} else {
							Toast.makeText(mSelf, "提交失败！", Toast.LENGTH_SHORT)
									.show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(mSelf, "数据格式错误", Toast.LENGTH_SHORT)
								.show();
					}
				} else {
					String msgs = (String) msg.obj;
					Toast.makeText(mSelf, msgs, Toast.LENGTH_SHORT).show();
				}
			}
			// Upload reply. It is handled in the order the uploads were made, one at a time,
			// because submit and the picker state stay tied to the current type.
			if (msg.arg2 == 200) { // 图片上传
				if (msg.arg1 == 1) {
					try {
						// The bar is hidden and the button re-evaluated before parsing, so a
						// malformed reply still leaves the screen usable.
						bar.setVisibility(View.GONE);
						setBtnBg();
						JSONObject jsonObject = new JSONObject(
								msg.obj.toString());
						if (jsonObject.getInt("status") != 0) {
							JSONObject dataJson = jsonObject
									.getJSONObject("data");
							if (dataJson.optInt("status") == 1) {
								JSONArray jList = dataJson
										.optJSONArray("list");
								for (int i = 0; i < jList.length(); i++) {
									JSONObject s = jList.optJSONObject(i);
									// For type 1 the last list entry wins in numUrl. Other types
									// append every entry to urlList.
									if (type == 1) {
										numUrl = s.optString("image");
									} else {
										urlList.add(s.optString("image"));
									}
								}
								// Marks the slot as filled, so the add cell and the next picker
								// move on to the next empty slot.
								if (type != 0) { // 标记该类型图片已上传
									typemap.put(type, 1);
								}
								// 上传成功后，是否是处方单图片
								if (tempBmp != null && type == 1) { // 处方单图片
									if (bmpList != null) {
										DemandBan d = new DemandBan();
										d.setBitmap(tempBmp);
										d.setType(type);
										if (bmpList.size() > 0) { // 用新添加的处方单替换原来的第一张处方单
											bmpList.remove(0);
											bmpList.add(0, d);
										} else {
											bmpList.add(d); // 在第一个位置添加此处方单
										}
									}
								} else if (bmpList != null && tempBmp != null) { // 其他图片追加到末尾
									DemandBan d = new DemandBan();
									d.setBitmap(tempBmp);
									d.setType(type);
									bmpList.add(d);
								}
								if (bmpList != null && bmpList.size() > 0) {
									// From the third photo on, later uploads are untyped unless a
									// slot is freed by deletion.
									if (bmpList.size() >= 3) { // 满三张后
										type = 0; // 不再区分图片类型
									}
									// Swaps the empty-state layout for the grid once at least one
									// photo exists.
									surface_layout.setVisibility(View.GONE);
									gv.setVisibility(View.VISIBLE);
									myAdapter.notifyDataSetChanged(); // 刷新界面
								}
								setBtnBg();
								Toast.makeText(mSelf, "上传成功！",
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(mSelf, "上传失败！",
										Toast.LENGTH_SHORT).show();
							}
						} else {
							Toast.makeText(mSelf, "上传失败！", Toast.LENGTH_SHORT)
									.show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(mSelf, "数据格式错误", Toast.LENGTH_SHORT)
								.show();
					}
				} else {
					String msgs = (String) msg.obj;
					Toast.makeText(mSelf, msgs, Toast.LENGTH_SHORT).show();
					bar.setVisibility(View.GONE);
					setBtnBg();
				}
			}
			// Login sync reply. On success the local message, praise and cart stores are cleared,
			// then the address views reload for the new user. Every failure path shows the same
			// relogin text.
			if (msg.arg2 == 300) { // 用户登录
				if (msg.arg1 == 1) {
					JSONObject mJSONObject = null;
					try {
						mJSONObject = new JSONObject(msg.obj.toString());
						if (mJSONObject.optInt("status") == 1) {
							JSONObject data = mJSONObject.getJSONObject("data");
							if (data.optInt("status") == 1) {
								// 登陆成功，同步购物车信息
								ShoppingCartSupport cartsupport = new ShoppingCartSupport(
										mSelf);
								MessageSupport messagesupport = MessageSupport
										.getInstance(mSelf);
								PraiseSupport praisesupport = new PraiseSupport(
										mSelf);
								messagesupport.getDeleteAll();// 清空消息列表
								praisesupport.getDeleteAll(); // 清空赞列表
								cartsupport.getDeleteCartAll();// 清空购物车列表
								getAddress();
							} else {
								Toast.makeText(mSelf, R.string.timeout_relogin,
										Toast.LENGTH_LONG).show();
							}
						} else {
							Toast.makeText(mSelf, R.string.timeout_relogin,
									Toast.LENGTH_LONG).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(mSelf, R.string.timeout_relogin,
								Toast.LENGTH_LONG).show();
					}

				} else {
					Toast.makeText(mSelf, R.string.timeout_relogin,
							Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	/** 加载数据 */
	private void loadData() {
		// The dialog opened here is closed by MessageHandler when the reply with arg2 100 arrives.
		// All form values are read at call time, including the ids filled by getAddress.
		if (!ProgressDialogs.isShow()) {
			ProgressDialogs.commonDialog(mSelf);
		}
		ConnUtil.createAgent(UserInfoManager.getInstance(mSelf).getUserid(),
				MainManager.getInstance(mSelf).getPushindex(), UserInfoManager
						.getInstance(mSelf).getUserCode(), addrId, name
						.getText().toString().trim(), phone.getText()
						.toString().trim(), provId, cityId, areaId, address_text
						.getText().toString().trim(), editText.getText()
						.toString().trim(), numUrl, urlList, messageHandler,
				100);
	}

	/** 图片上传准备 */
	private void updatePhoto() {
		if (isPhoto == 0) {
			// Gallery photos use path, and camera photos use the file named by
			// localTempImageFileName. Both are sampled down to roughly fit 400x800.
			tempBmp = compressBySize(path, 400, 800);
		} else {
			File f = new File(FILE_PIC_SCREENSHOT, localTempImageFileName);
			tempBmp = compressBySize(f.getAbsolutePath(), 400, 800);
		}
		// Cleared first, so each call sends only this photo.
		oneList.clear();
		oneList.add(StringUtil.sendPhoto(tempBmp));
		bar.setVisibility(View.VISIBLE);
		// Submit stays disabled while an upload runs. The handler turns it back on through
		// setBtnBg when the reply arrives.
		submit.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.app_login_sure_bt_dis));
		submit.setEnabled(false); // 不可点击
		// The reply comes back to messageHandler with arg2 200.
		ConnUtil.uploadImage(UserInfoManager.getInstance(mSelf).getUserid(),
				MainManager.getInstance(mSelf).getPushindex(), UserInfoManager
						.getInstance(mSelf).getUserCode(), oneList,
				messageHandler, 200);
	}

	/** 获取地址 */
	public void getAddress() {
		// Shows one of three states: the not-logged-in prompt, the add-address prompt, or the
		// filled address block.
		if (UserInfoManager.getInstance(mSelf).getbLogin()) {
			no_login_layout.setVisibility(View.GONE);
			// An empty stored string means no default address, so isAddress is false and submit
			// stays disabled.
			if (UserInfoManager.getInstance(mSelf).getDefaultAddressObj()
					.equals("")) {
				isAddress = false;
				address_layout.setVisibility(View.GONE);
				no_address_layout.setVisibility(View.VISIBLE);
			} else {
				isAddress = true;
				String address = UserInfoManager.getInstance(mSelf)
						.getDefaultAddressObj();
				JSONObject obj;
				try {
					// Spaces are stripped from the whole JSON text before parsing, including
					// spaces inside values such as detail.
					obj = new JSONObject(address.replace(" ", ""));
					addrId = obj.optString("id"); // 收货地址ID
					provId = obj.optInt("provId"); // 省份ID
					cityId = obj.optInt("cityId"); // 市ID
					areaId = obj.optInt("areaId"); // 县ID
					name.setText(obj.optString("name"));
					phone.setText(obj.optString("phone"));
					// The displayed address joins province, city, area and detail with no
					// separators.
					address_text.setText(obj.optString("provName")
							+ obj.optString("cityName")
							+ obj.optString("areaName")
							+ obj.optString("detail"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				address_layout.setVisibility(View.VISIBLE);
				no_address_layout.setVisibility(View.GONE);
			}
		} else {
			address_layout.setVisibility(View.GONE);
			no_address_layout.setVisibility(View.GONE);
			no_login_layout.setVisibility(View.VISIBLE);
		}
	}

	/** 设置提交按钮 */
	public void setBtnBg() {
		// 判断是否有地址和图片数量
		if (isAddress && bmpList != null && bmpList.size() > 0) {
			submit.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.app_login_sure_bt));
			submit.setEnabled(true); // 可点击
		} else {
			submit.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.app_login_sure_bt_dis));
			submit.setEnabled(false); // 不可点击
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to the foreground, so the address block reflects whatever default
		// is stored at that moment.
		getAddress();
		// This Handler binds to the calling thread's looper, the main thread here. setBtnBg runs
		// about 500 ms after resume.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				setBtnBg();
			}
		}, 500);

	}

	/** 设置拍照，选择本地图片 */
	public void setPhotos() {
		// The dialog receives the current type. A gallery pick returns with request code 5 and a
		// camera shot with 6, and both end in updatePhoto.
		DemandImgDialog modifyAvatarDialog = new DemandImgDialog(mSelf, type) {
			@Override
			public void doGoToImg() { // 本地图片
				dismiss();
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_PICK);
				intent.setType("image/*"); // 类型图片
				startActivityForResult(intent, 5);
			}

			@Override
			public void doGoToPhone() { // 拍照
				dismiss();
				// Without mounted external storage the camera is not started and nothing is shown.
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) { // 判断SD卡是否存在
					try {
						localTempImageFileName = "";
						// The current time in milliseconds plus ".png" gives each shot its own
						// file name.
						localTempImageFileName = String.valueOf((new Date())
								.getTime())
								+ ".png";
						File filePath = FILE_PIC_SCREENSHOT;
						if (!filePath.exists()) {
							filePath.mkdirs();// 创建照片的存储目录
						}
						Intent intent = new Intent(
								MediaStore.ACTION_IMAGE_CAPTURE);
						// 为拍摄的图片指定一个存储的路径
						File f = new File(filePath, localTempImageFileName);
						Uri u = Uri.fromFile(f);
						intent.putExtra("orientation", 0);
						// With EXTRA_OUTPUT the camera writes the image to this file. The result
						// for code 6 therefore ignores the returned intent.
						intent.putExtra(MediaStore.EXTRA_OUTPUT, u); // 保存img请求
						startActivityForResult(intent, 6);
					} catch (ActivityNotFoundException e) {
						Toast.makeText(mSelf, "没有找到相机应用", Toast.LENGTH_SHORT).show();
					}
				}
			}
		};
		modifyAvatarDialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			final Intent data) {
		// After a successful login, the phone-binding check runs first, then the cart sync, whose
		// reply arrives with arg2 300.
		if (requestCode == 300 && resultCode == RESULT_OK) {
			// 登录返回后同步购物车信息
			getBindingPhone();
			if (!ProgressDialogs.isShow()) {
				ProgressDialogs.commonDialog(mSelf);
			}
			ConnUtil.setLoginCartMsg(mSelf, UserInfoManager
					.getInstance(mSelf).getUserid(),
					MainManager.getInstance(mSelf).getPushindex(),
					UserInfoManager.getInstance(mSelf).getUserCode(),
					messageHandler, 300);
		}
		if (requestCode == 5 && resultCode == RESULT_OK) { // img
			// 获取到本地图片
			reqCode = 5;
			if (null != data) {
				Uri uri = null;
				uri = data.getData();
				// URIs with an authority are looked up through the content resolver's DATA column.
				// Others are taken as plain file paths.
				if (!TextUtils.isEmpty(uri.getAuthority())) {
					// 查询选择图片
					Cursor cursor = getContentResolver().query(uri,
							new String[] { MediaStore.Images.Media.DATA },
							null, null, null);
					// 返回 没找到选择图片
					if (null == cursor) {
						Toast.makeText(mSelf, "图片没找到", Toast.LENGTH_LONG).show();
						return;
					}
					// 光标移动至开头 获取图片路径
					int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
					// An empty cursor or a missing DATA column counts as not found. The cursor is
					// closed before returning.
					if (!cursor.moveToFirst() || index < 0) {
						cursor.close();
						Toast.makeText(mSelf, "图片没找到", Toast.LENGTH_LONG).show();
						return;
					}
					path = cursor.getString(index);
					cursor.close();
					isPhoto = 0;
					updatePhoto();
				} else { // 部分图片路径为uri.getPath()
					path = uri.getPath();
					isPhoto = 0;
					updatePhoto();
				}
			}
		} else if (requestCode == 6 && resultCode == RESULT_OK) {
			reqCode = 6;
			// isPhoto 1 makes updatePhoto read the camera file, and reqCode 6 enables the
			// brand-specific rotation.
			isPhoto = 1;
			updatePhoto();
		}
	}

	/** 返回绑定手机dialog */
	public void getBindingPhone() {
		// The dialog appears only for the login type ConnUtil reports and when no phone number is
		// bound.
		if (ConnUtil.getLoginType(this)
				&& UserInfoManager.getInstance(mSelf).getBindPhone().equals("")) {
			BindingPhoneDialog bind = new BindingPhoneDialog(this) {
				@Override
				public void anewLogin() { // 重新登录
					// Clears the login preferences and the cached default address, drops pending
					// praise data, then reopens login with code 300, so the same sync path runs
					// again.
					super.anewLogin();
					SharedPreferences shared = getSharedPreferences("login", 0);
					SharedPreferences.Editor editor = shared.edit();
					editor.clear(); // 清空所有数据
					editor.putString("logintype", "blqp");
					editor.putBoolean("bLogin", false);
					editor.commit();
					UserInfoManager.getInstance(mSelf).setDefaultAddressId("");
					UserInfoManager.getInstance(mSelf).setDefaultAddressObj(
							null);

					setResult(RESULT_OK);
					Const.isActivity = 1;
					// 清空未完成的点赞
					SharedPreferences mSharedPreferences = getSharedPreferences(
							"cattlepenmyapply", 0);
					SharedPreferences.Editor editors = mSharedPreferences.edit();
					editors.clear();
					editors.commit();

					dismiss();
					Intent intent = new Intent(mSelf, LoginActivity.class);
					startActivityForResult(intent, 300);
				}

				@Override
				public void exitdialog() {
					dismiss();
					if (MyApplication.home != null) {
						MyApplication.home.finish();
					}
					finish();
					super.exitdialog();
				}
			};
			bind.show();
		}
	}

	/**
	 * 二次采样，inSampleSize是2的指数时，加载图片相对较快，内存小，并且可以复用
	 * 
	 * @param pathName
	 *            图片路径
	 * @param targetWidth
	 *            最大显示宽度
	 * @param targetHeight
	 *            最大显示高度
	 * @return 压缩后的图片
	 */
	public Bitmap compressBySize(String pathName, int targetWidth,
			int targetHeight) {
		// Two passes. The first reads only the bounds. For example, a 1600x2400 image with target
		// 400x800 gives widthRatio 4 and heightRatio 3, so inSampleSize is 4 and the decode is
		// about 400x600. Non-power-of-two sizes are rounded down to a power of two by the decoder.
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;// 不去真的解析图片，只是获取图片的头部信息，包含宽高等；
		Bitmap bitmap = BitmapFactory.decodeFile(pathName, opts);
		// 得到图片的宽，高
		float imgWidth = opts.outWidth;
		float imgHeight = opts.outHeight;
		// 分别计算图片宽，高与目标宽高的相比例，取较大者
		int widthRatio = (int) Math.ceil(imgWidth / (float) targetWidth);
		int heightRatio = (int) Math.ceil(imgHeight / (float) targetHeight);

		opts.inSampleSize = 1;
		// Images already within the target keep sample size 1 and decode at full size.
		if (widthRatio > 1 || heightRatio > 1) {
			if (widthRatio > heightRatio) {
				opts.inSampleSize = widthRatio;
			} else {
				opts.inSampleSize = heightRatio;
			}
		}
		opts.inJustDecodeBounds = false;
		bitmap = BitmapFactory.decodeFile(pathName, opts);
		// Only camera shots on devices whose brand is "samsung" are turned 90 degrees.
		if (Build.BRAND.equals("samsung") && reqCode == 6) {
			bitmap = rotateBitMap(bitmap); // 旋转bitmap
		}
		return bitmap;
	}

	/** 旋转90度 */
	public Bitmap rotateBitMap(Bitmap bp) {
		// The input bitmap is recycled when a new one is created, so callers must use only the
		// returned bitmap.
		Bitmap nowBp = null;
		Matrix matrix = new Matrix();
		matrix.reset();
		matrix.postRotate(90);
		nowBp = Bitmap.createBitmap(bp, 0, 0, bp.getWidth(), bp.getHeight(),
				matrix, true);
		if (!bp.isRecycled() && nowBp != bp) {
			bp.recycle();
		}
		return nowBp;
	}

	/** 自定义数据适配器 */
	public class MyAdapter extends BaseAdapter {
		private Context context;
		/** 填充器 */
		private LayoutInflater mInflater; // 填充器

		public MyAdapter(Context context) {
			this.context = context;
			mInflater = LayoutInflater.from(this.context); // 获得填充器
		}

		// 返回项目数量
		@Override
		public int getCount() {
			// One extra cell, the add cell, follows the photos. With no photos the count is 0 and
			// the grid is hidden anyway.
			return bmpList == null ? 0
					: bmpList.size() > 0 ? bmpList.size() + 1 : 0;
		}

		// 返回项目
		@Override
		public Object getItem(int position) {
			return bmpList == null ? null
					: bmpList.size() > 0 ? bmpList.get(position) : null;
		}

		// 返回项目id
		@Override
		public long getItemId(int position) {
			return position;
		}

		// 返回项目视图
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses row views through the holder kept in the view's tag.
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater
						.inflate(R.layout.onlinepay_onclick_item, null);
				holder.img = (ImageView) convertView
						.findViewById(R.id.my_more_num);
				holder.del_img = (ImageView) convertView
						.findViewById(R.id.del_img);
				holder.text = (TextView) convertView
						.findViewById(R.id.add_photo_text);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if (bmpList != null && bmpList.size() > 0) {
				// The cell past the last photo is the add cell, with a hint for the next empty
				// slot.
				if (position > bmpList.size() - 1) { // 显示添加照片提示
					holder.del_img.setVisibility(View.GONE);
					holder.text.setVisibility(View.VISIBLE);
					// 找出第一个尚未上传的图片类型
					Iterator iter = typemap.entrySet().iterator();
					Map.Entry entry;
					int key = 0;
					int val = 0;
					while (iter.hasNext()) {
						entry = (Map.Entry) iter.next();
						key = Integer.valueOf(
								String.valueOf(entry.getKey()).replaceAll(" ",
										""));
						val = Integer.valueOf(String.valueOf(entry.getValue())
								.replaceAll(" ", ""));
						if (val == 0) {
							break;
						}
					}
					// Only slots 2 and 3 get text hints. An empty slot 1 falls through to the
					// generic add image.
					if (key == 3 && val == 0) {
						holder.text.setText("车辆标准照");
						holder.img.setImageDrawable(getResources().getDrawable(
								R.drawable.add_photo_bg4));
					} else if (key == 2 && val == 0) {
						holder.text.setText("纸质需求单");
						holder.img.setImageDrawable(getResources().getDrawable(
								R.drawable.add_photo_bg3));
					} else {
						holder.text.setText("");
						holder.img.setImageDrawable(getResources().getDrawable(
								R.drawable.add_photo_bg));
					}

				} else {
					// 缩放图片
					holder.img.setScaleType(ImageView.ScaleType.FIT_XY);
					holder.img.setBackgroundDrawable(null);
					// 设置图片
					holder.img.setImageBitmap(bmpList.get(position).getBitmap());

					holder.text.setVisibility(View.GONE);
					holder.del_img.setVisibility(View.VISIBLE);
					// Position 0 gets a different corner icon than the other cells, whose icon
					// deletes the photo.
					if (position == 0) {
						holder.del_img.setImageDrawable(getResources()
								.getDrawable(R.drawable.attach_photo));
					} else {
						holder.del_img.setImageDrawable(getResources()
								.getDrawable(R.drawable.demand_del));
					}
				}
				// The position tag tells the click handler whether this is the add cell (index ==
				// size) or a photo.
				holder.img.setTag(position);
				holder.img.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (UserInfoManager.getInstance(mSelf).getbLogin()) {
							int index = (Integer) v.getTag();
							if (index == bmpList.size()) {
								// At most 20 photos. The next type is the first empty slot, or 0
								// when all three are filled.
								if (bmpList.size() < 20) {
									Iterator iter = typemap.entrySet()
											.iterator();
									Map.Entry entry;
									int key = 0;
									int val = 0;
									while (iter.hasNext()) {
										entry = (Map.Entry) iter.next();
										key = Integer
												.valueOf(String.valueOf(
														entry.getKey())
														.replaceAll(" ", ""));
										val = Integer
												.valueOf(String.valueOf(
														entry.getValue())
														.replaceAll(" ", ""));
										if (val == 0) {
											break;
										}
									}
									if (val == 0) {
										type = key;
									} else {
										type = 0; // 各类型都已上传
									}

									setPhotos();
								} else {
									Toast.makeText(mSelf, "最多上传20张图片！",
											Toast.LENGTH_SHORT).show();
								}
							} else {
								// The photo is passed to the preview screen through the static
								// MyApplication.bmp.
								if (bmpList.get(index) != null) {
									MyApplication.bmp = bmpList.get(index)
											.getBitmap();
									Intent intent = new Intent(mSelf,
											GoodsDetilsImageActivity.class);
									intent.putExtra("one_photo", true);
									startActivity(intent);
								}
							}
						} else {
							Toast.makeText(mSelf, "请先登录！", Toast.LENGTH_SHORT)
									.show();
						}
					}
				});
				if (position <= bmpList.size() - 1) {
					// Photo cells tag their corner icon with the DemandBan. The add cell's icon is
					// hidden.
					holder.del_img.setTag(bmpList.get(position));
				} else {
					holder.del_img.setTag(null);
				}
				holder.del_img.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						DemandBan b = (DemandBan) v.getTag();
						if (((ImageView) v).getVisibility() == View.VISIBLE) {
							// A type 1 photo is not deleted. Its icon reopens the picker to
							// replace it at index 0.
							if (b.getType() == 1) { // 修改处方单图片
								type = 1;
								setPhotos();
							} else {
								if (b.getType() != 0) {
									// Deleting a typed photo frees its slot, so the add cell and
									// picker offer that slot again.
									typemap.put(b.getType(), 0); // 删除标记为0
								}
								if (b.getBitmap() != null) {
									if (!b.getBitmap().isRecycled()) {
										b.getBitmap().isRecycled(); // 判断是否是否释放了
									}
									bmpList.remove(b);
									if (urlList != null && urlList.size() > 0) {
										urlList.remove(position - 1); // 同时把路径也要移除掉
									}
								}
								// With no photos left, the empty-state layout returns, and
								// setBtnBg then disables submit.
								if (bmpList == null || bmpList.size() <= 0) {
									surface_layout.setVisibility(View.VISIBLE);
									gv.setVisibility(View.GONE);
								}
								myAdapter.notifyDataSetChanged();
								setBtnBg(); // 删除后，按钮状态改变
							}
						}
					}
				});
			}
			return convertView;
		}
	}

	/**
	 * Holds one grid cell's views between getView calls.
	 */
	private static class ViewHolder {
		/** 商品缩略图 */
		private ImageView img;
		/** 删除图片 */
		private ImageView del_img;
		/** 添加图片文本 */
		private TextView text;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Recycles each listed bitmap, then the last upload and the preview bitmap. The isRecycled
		// checks skip any bitmap already freed, including one shared between them.
		if (bmpList != null && bmpList.size() > 0) {
			for (int i = 0; i < bmpList.size(); i++) {
				if (!bmpList.get(i).getBitmap().isRecycled()) {
					bmpList.get(i).getBitmap().recycle(); // 释放bitmap资源
				}
			}
			bmpList.clear(); // 释放数据集
			bmpList = null;
		}
		if (tempBmp != null && !tempBmp.isRecycled()) {
			tempBmp.recycle();
			tempBmp = null;
		}
		if (MyApplication.bmp != null && !MyApplication.bmp.isRecycled()) {
			MyApplication.bmp.recycle();
			MyApplication.bmp = null;
		}
	}

	@Override
	public void onBackPressed() { // 创建退出询问框
		// Same exit rule as the back icon: leave at once only when nothing has been entered.
		if (TextUtils.isEmpty(editText.getText().toString().trim())
				&& (bmpList == null || bmpList.size() <= 0)) {
			finish();
		} else {
			showAlert();
		}
	}

	private void showAlert() { // 询问框自定义
		final AlertDialog dlg = new AlertDialog.Builder(this).create();
		// show() runs first so the dialog window exists. Its content is then replaced with the
		// custom layout.
		dlg.show();
		Window window = dlg.getWindow();
		// 设置窗口的内容页面
		window.setContentView(R.layout.update_dialog_msg);
		TextView updata_msg_mess = (TextView) window
				.findViewById(R.id.updata_msg_mess);
		updata_msg_mess.setText("放弃本次填写？");

		TextView ok = (TextView) window
				.findViewById(R.id.updata_msg_dialog_ok_button);
		ok.setTextColor(getResources().getColor(R.color.dialog_text_color));
		// 为确认按钮添加事件,关闭界面
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.cancel();
				DemandActivity.this.finish();
			}
		});

		TextView cancel = (TextView) window
				.findViewById(R.id.updata_msg_dialog_cancel_button);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.cancel();
			}
		});
	}
}
