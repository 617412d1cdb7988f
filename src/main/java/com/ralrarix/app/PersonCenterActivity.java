/*
 * Shows the signed-in user's profile and lets the user edit it. On each resume it requests the
 * user info through ConnUtil and fills the name, garage, phone, role and avatar views from the
 * reply. Tapping a row opens PersonCenterUpdateActivity with an int "flag" that picks the field,
 * or opens the address screen. Logout clears two preference files and finishes with RESULT_OK. To
 * change the avatar, a dialog starts the gallery (request 5) or the camera (request 6);
 * onActivityResult finds a file path, saveImageBmp downsamples and uploads the image, and the
 * upload reply triggers a setUserInfo call whose own reply is reported. One MessageHandler routes
 * all three server replies by the tag in msg.arg2.
 */
package com.ralrarix.app;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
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
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrarix.app.dao.manage.MainManager;
import com.ralrarix.app.dao.manage.UserInfoManager;
import com.ralrarix.app.util.BitmapManager;
import com.ralrarix.app.util.ConnUtil;
import com.ralrarix.app.util.Const;
import com.ralrarix.app.util.StringUtil;
import com.ralrarix.app.view.ModifyAvatarDialog;
import com.ralrarix.app.view.RoundImageView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonCenterActivity extends TitleActivity {
	private final String TAG = "PersonCenterActivity";
	private ImageView back;
	private RoundImageView my_head_img;
	private TextView name, phone,  identity;
	private TextView account_exit,garagename;
	private LinearLayout username_layout;
	private LinearLayout memberidentity_layout, address_layout,garagename_layout;
	private LinearLayout password_layout,phone_layout;
	private ImageView garagename_arrow;

	private Context mSelf;
	/**
	 * Request tags passed to ConnUtil and echoed back in msg.arg2. They must stay distinct,
	 * because handleMessage tests all three with separate if statements, so equal values would run
	 * more than one branch for a single reply.
	 */
	private int flag = 100;
	private int flag2 = 200;
	private int flag3 = 300;
	private MessageHandler messageHandler;
	private BitmapManager bmpManager;

	private View pass_line;

	/**
	 * The camera writes its photo under FILE_PIC_SCREENSHOT. onActivityResult later rebuilds the
	 * same path from localTempImageFileName instead of reading it from the result Intent.
	 */
	private static final File FILE_SDCARD = Environment
			.getExternalStorageDirectory();
	private static final File FILE_LOCAL = new File(
			FILE_SDCARD, "my_ralrarix");

	private static final File FILE_PIC_SCREENSHOT = new File(
			FILE_LOCAL, "images/screenshots");
	/**
	 * Records which request produced the image: 5 for the gallery, 6 for the camera.
	 * compressBySize reads it to decide whether to rotate, so it is set in onActivityResult before
	 * saveImageBmp runs.
	 */
	private int reqCode;
	/**
	 * Static, so the name is shared by every instance of this activity rather than held per
	 * instance; doGoToPhone sets it and the request-6 result reads it.
	 */
	private static String localTempImageFileName = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personcenter_layout);
		// initView sets mSelf and messageHandler, which onResume and every request depend on, so
		// it must run here before the first resume.
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(mSelf);

		// Third-party accounts get neither the password row nor its divider line.
		if (UserInfoManager.getInstance(PersonCenterActivity.this)
				.isThirdparty() == true) {

			password_layout.setVisibility(View.GONE);
			pass_line.setVisibility(View.GONE);
		}
		// isLoad is false after the avatar tap, so returning from the gallery or camera does not
		// refetch the profile and replace the new local preview with the old server avatar.
		if (isLoad)
			loadData();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(mSelf);
	}

	public void initView() {
		mSelf = this;
		bmpManager = new BitmapManager();
		// The handler is bound to the main looper, so handleMessage can update views whichever
		// thread ConnUtil posts its result from.
		messageHandler = new MessageHandler(Looper.getMainLooper());
		back = (ImageView) findViewById(R.id.back);
		my_head_img = (RoundImageView) findViewById(R.id.my_head_img);
		name = (TextView) findViewById(R.id.name);
		garagename = (TextView) findViewById(R.id.garagename);
		garagename_arrow= (ImageView) findViewById(R.id.garagename_arrow);
		phone = (TextView) findViewById(R.id.phone);
		identity = (TextView) findViewById(R.id.identity);
		username_layout = (LinearLayout) findViewById(R.id.username_layout);
		phone_layout = (LinearLayout) findViewById(R.id.phone_layout);
		memberidentity_layout = (LinearLayout) findViewById(R.id.memberidentity_layout);
		address_layout = (LinearLayout) findViewById(R.id.address_layout);
		password_layout = (LinearLayout) findViewById(R.id.password_layout);
		garagename_layout= (LinearLayout) findViewById(R.id.garagename_layout);
		account_exit = (TextView) findViewById(R.id.account_exit);
		pass_line = findViewById(R.id.pass_line);

		back.setOnClickListener(new onAllClickListener());
		my_head_img.setOnClickListener(new onAllClickListener());
		username_layout.setOnClickListener(new onAllClickListener());
		phone_layout.setOnClickListener(new onAllClickListener());
		memberidentity_layout.setOnClickListener(new onAllClickListener());
		address_layout.setOnClickListener(new onAllClickListener());
		password_layout.setOnClickListener(new onAllClickListener());
		garagename_layout.setOnClickListener(new onAllClickListener());
		account_exit.setOnClickListener(new onAllClickListener());

	}

	private void loadData() {
		// The reply arrives in MessageHandler with arg2 equal to flag.
		ConnUtil.getUserInfo(
				UserInfoManager.getInstance(mSelf).getUserid(),
				MainManager.getInstance(this).getPushindex(), UserInfoManager
						.getInstance(mSelf).getUserCode(), flag,
				messageHandler);
	}

	/**
	 * Dispatches by view id. Every handled tap except the avatar sets isLoad to true, so the
	 * profile is reloaded when this screen resumes.
	 */
	class onAllClickListener implements OnClickListener {

		@Override
		public void onClick(View arg0) {
			switch (arg0.getId()) {
			case R.id.back:
				isLoad = true;
				finish();
				break;
			case R.id.my_head_img:
				MobclickAgent.onEvent(mSelf, "modified_user_head");
				isLoad = false;
				showDig();
				break;
			case R.id.username_layout:
				isLoad = true;
				MobclickAgent.onEvent(PersonCenterActivity.this, "modified_user_name");
				Intent intent = new Intent(PersonCenterActivity.this,
						PersonCenterUpdateActivity.class);
				// The int extra tells PersonCenterUpdateActivity which field to edit: 1 name, 3
				// identity, 4 password, 5 garage name. updateString carries the current text,
				// trimmed.
				intent.putExtra("flag", 1);
				intent.putExtra("updateString", name.getText().toString()
						.trim());
				startActivity(intent);
				break;
			// The phone row is clickable but does nothing.
			case R.id.phone_layout:

				break;
			case R.id.memberidentity_layout:
				isLoad = true;
				MobclickAgent.onEvent(PersonCenterActivity.this, "modified_portrait");
				 Intent intent_memberidentity=new Intent(PersonCenterActivity.this,
				 PersonCenterUpdateActivity.class);
				 intent_memberidentity.putExtra("flag", 3);
				 intent_memberidentity.putExtra("updateString",
				 identity.getText().toString().trim());
				 startActivity(intent_memberidentity);
				break;
			case R.id.address_layout:
				isLoad = true;
				MobclickAgent.onEvent(PersonCenterActivity.this, "modified_address");
				Intent intent_address=new Intent(PersonCenterActivity.this,
						 AddressManageActivity.class);
				startActivity(intent_address);
				break;
			case R.id.garagename_layout:
				isLoad=true;
				// The garage editor opens only while the garage name is empty; once it is set, the
				// tap does nothing. This matches the arrow, which handleMessage shows only for an
				// empty name.
				if (!TextUtils.isEmpty(garagename.getText().toString().trim())) {
					
				}else {
					Intent intent_garagmanage =new Intent(PersonCenterActivity.this,
							PersonCenterUpdateActivity.class);
					intent_garagmanage.putExtra("flag", 5);
					intent_garagmanage.putExtra("updateString",
							garagename.getText().toString().trim());
					startActivity(intent_garagmanage);
				}
				break;
			case R.id.password_layout:
				isLoad = true;
				Intent intent_pass = new Intent(PersonCenterActivity.this,
						PersonCenterUpdateActivity.class);
				intent_pass.putExtra("flag", 4);
				startActivity(intent_pass);
				break;
			case R.id.account_exit:
				isLoad = true;
				SharedPreferences shared = getSharedPreferences("login",
						Activity.MODE_PRIVATE);
				Editor editor = shared.edit();
				// Editor.clear() is applied before the puts in the same commit whatever the call
				// order, so logintype and bLogin=false survive the wipe and later reads see a
				// logged-out state.
				editor.clear();
				editor.putString("logintype", "blqp");
				editor.putBoolean("bLogin", false);
				editor.commit();
				UserInfoManager.getInstance(mSelf).setDefaultAddressId("");
				UserInfoManager.getInstance(mSelf).setDefaultAddressObj(null);
				// The result is set before finish so the calling activity receives RESULT_OK.
				PersonCenterActivity.this.setResult(RESULT_OK);
				Const.isActivity = 1;
				SharedPreferences mSharedPreferences = getSharedPreferences(
						"cattlepenmyapply", Activity.MODE_PRIVATE);
				Editor editors = mSharedPreferences.edit();
				editors.clear();
				editors.commit();
				finish();
				break;

			}
		}

	}

	public void showDig() {
		ModifyAvatarDialog modifyAvatarDialog = new ModifyAvatarDialog(
				mSelf) {

			@Override
			public void doGoToImg() {
				dismiss();
				Intent openAlbumIntent = new Intent();
				openAlbumIntent.setAction(Intent.ACTION_PICK);
				openAlbumIntent.setType("image/*");
				// Request code 5 is matched by the gallery branch of onActivityResult.
				startActivityForResult(openAlbumIntent, 5);
			}

			@Override
			public void doGoToPhone() {
				dismiss();
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					Intent openCameraIntent = null;
					try {

						localTempImageFileName = "";
						// The name is the current time in milliseconds plus ".png", so each
						// capture gets a new file.
						localTempImageFileName = String.valueOf((new Date())
								.getTime()) + ".png";

						File filePath = FILE_PIC_SCREENSHOT;
						if (!filePath.exists()) {
							// mkdirs also creates the missing parent folders under external
							// storage.
							filePath.mkdirs();
						}
						openCameraIntent = new Intent(
								MediaStore.ACTION_IMAGE_CAPTURE);
						File f = new File(filePath, localTempImageFileName);
						Uri u = Uri.fromFile(f);
						openCameraIntent.putExtra("orientation", 0);
						// With EXTRA_OUTPUT the camera writes the full image to this file, and the
						// result Intent may carry no data.
						openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, u);
						startActivityForResult(openCameraIntent, 6);
					} catch (ActivityNotFoundException e) {
						Toast.makeText(mSelf, "没有可用的相机", Toast.LENGTH_SHORT)
								.show();
					}

				}
			}
		};
		modifyAvatarDialog.show();

	}

	/**
	 * Kept as a field so onDestroy can recycle the last preview.
	 */
	private Bitmap bitmap;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 5 && resultCode == Activity.RESULT_OK) {
			reqCode = 5;
			if (data != null) {
				Uri uri = data.getData();
				String imgPath = "";
				// URIs with an authority, such as content URIs, are resolved to a file path
				// through the DATA column. URIs without one are used as a plain path.
				if (!TextUtils.isEmpty(uri.getAuthority())) {
					Cursor cursor = getContentResolver().query(uri,
							new String[] { MediaStore.Images.Media.DATA },
							null, null, null);
					if (null == cursor) {
						Toast.makeText(mSelf, "图片没找到", Toast.LENGTH_SHORT)
								.show();
						return;
					}
					// The cursor is closed in the finally block even if reading the column throws.
					try {
						if (cursor.moveToFirst()) {
							int index = cursor
									.getColumnIndex(MediaStore.Images.Media.DATA);
							if (index >= 0) {
								imgPath = cursor.getString(index);
							}
						}
					} finally {
						cursor.close();
					}
				} else {
					imgPath = uri.getPath();
				}

				// If no path was found, nothing is shown or uploaded.
				if (!TextUtils.isEmpty(imgPath)) {
					saveImageBmp(imgPath);

				}

			}

		}
		if (requestCode == 6 && resultCode == Activity.RESULT_OK) {
			reqCode = 6;
			File f = new File(FILE_PIC_SCREENSHOT, localTempImageFileName);
			if (f != null) {
				Log.e("", "f.getAbsolutePath():" + f.getAbsolutePath());
				if (!TextUtils.isEmpty(f.getAbsolutePath()))
					saveImageBmp(f.getAbsolutePath());
			}

		}

	}

	public void saveImageBmp(String path) {
			// The image is decoded scaled down toward 400 by 800 and shown at once, before the
			// upload finishes.
			bitmap = compressBySize(path, 400, 800);
				my_head_img.setScaleType(ScaleType.CENTER_CROP);
				my_head_img.setImageBitmap(bitmap);
				ArrayList<String> urlList = null;
				if (urlList == null) {
					urlList = new ArrayList<String>();
				}
				urlList.clear();
				// If decoding returns null, the view is cleared and no upload is made. On success
				// the encoded image from StringUtil.sendPhoto is uploaded, and its reply comes
				// back tagged flag2.
				if (bitmap != null) {
					urlList.add(StringUtil.sendPhoto(bitmap));
					ConnUtil.uploadImage(
							UserInfoManager.getInstance(mSelf).getUserid(),
							MainManager.getInstance(mSelf).getPushindex(),
							UserInfoManager.getInstance(mSelf).getUserCode(),
							urlList, messageHandler, flag2);
				}

	}

	public Bitmap compressBySize(String pathName, int targetWidth,
			int targetHeight) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;// 不去真的解析图片，只是获取图片的头部信息，包含宽高等；
		Bitmap bitmap = BitmapFactory.decodeFile(pathName, opts);
		// 得到图片的宽，高
		float imgWidth = opts.outWidth;
		float imgHeight = opts.outHeight;
		// Example: for a 3000x4000 photo, wr = ceil(3000/400) = 8 and hr = ceil(4000/800) = 5.
		int wr = (int) Math.ceil(imgWidth / targetWidth);
		int hr = (int) Math.ceil(imgHeight / targetHeight);

		// 如果超出指定大小，则缩小相应的比例
		opts.inSampleSize = 1;
		// The larger ratio is used so both sides end within the target. In the example the sample
		// size is 8, which gives about 375x500.
		if (wr > 1 || hr > 1) {
			if (wr > hr) {
				opts.inSampleSize = wr;
			} else {
				opts.inSampleSize = hr;
			}

		}
		opts.inJustDecodeBounds = false;
		// 重新读入图片，读取缩放后的bitmap，注意这次要把opts.inJustDecodeBounds 设为 false
		bitmap = BitmapFactory.decodeFile(pathName, opts);
		// camera photos on Samsung devices are rotated by 90 degrees
		if (Build.BRAND.equals("samsung")) {
			// Only camera captures (reqCode 6) are rotated; gallery images are left as decoded.
			if(reqCode == 6)
			bitmap = rotateBitMap(bitmap);
		
		}
		return bitmap;

	}

	/**
	 * Returns a new bitmap turned 90 degrees clockwise, with filtering.
	 */
	public Bitmap rotateBitMap(Bitmap bp) {
		Matrix matrix = new Matrix();
		matrix.reset();
		matrix.postRotate(90);
		Bitmap nowBp = Bitmap.createBitmap(bp, 0, 0, bp.getWidth(),
				bp.getHeight(), matrix, true);
		if (bp.isRecycled()) {
			bp.recycle();
		}
		return nowBp;

	}

	/**
	 * Handles server replies: arg2 is the request tag, arg1 is 1 on success with a JSON string in
	 * obj.
	 */
	class MessageHandler extends Handler {

		public MessageHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {

			// Profile reply. A top-level status of 0 shows the connection-failed toast; otherwise
			// the views are filled from "data".
			if (msg.arg2 == flag) {
				if (msg.arg1 == 1) {
					try {
						JSONObject jsonObject = new JSONObject(msg.obj
								.toString());
						int status = jsonObject.getInt("status");
						Log.e(TAG, "status:" + status);
						if (status == 0) {

							Toast
									.makeText(mSelf, R.string.connfailed,
											Toast.LENGTH_LONG).show();
						} else {
							JSONObject json = jsonObject.getJSONObject("data");
							Log.e(TAG, "data:" + json);
							name.setText(json.optString("name"));

							garagename.setText(json.optString("garageName"));
							// The arrow shows only for an empty garage name, matching the click
							// rule for that row.
							if (TextUtils.isEmpty(garagename.getText().toString().trim())) {
								garagename_arrow.setVisibility(View.VISIBLE);
							}else {
								garagename_arrow.setVisibility(View.INVISIBLE);
							}

							String phone_value = json.optString("phone");
							// The phone text is replaced only when the reply holds a non-empty
							// number; otherwise the previous text stays.
							if (phone_value != null
									&& !"".equals(phone_value)) {
								phone.setText(phone_value);
							}
							// Role 2 gets its own label; role 1 and any other value get the same
							// label.
							if (json.optInt("role") == 1) {
								identity.setText("采购");
							} else if (json.optInt("role") == 2) {
								identity.setText("老板");
							} else {
								identity.setText("采购");
							}

							// BitmapManager loads the avatar only when "head" is non-empty;
							// otherwise the current image stays.
							if (!TextUtils.isEmpty(json.optString("head"))
									&& !TextUtils.isEmpty(json.optString("head"))) {
								bmpManager.loadBitmap(json.optString("head"),
										my_head_img);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					Toast.makeText(mSelf, R.string.connfailed,
							Toast.LENGTH_LONG).show();
				}

			}
			// Upload reply. A top-level status other than 0 and data.status of 1 are both needed;
			// then the "image" of the first list entry is saved as the user's head.
			if (msg.arg2 == flag2) {
				if (msg.arg1 == 1) {
					try {
						JSONObject jsonObject = new JSONObject(
								msg.obj.toString());
						int status = jsonObject.getInt("status");
						if (status != 0) {

							JSONObject dataJson = jsonObject
									.getJSONObject("data");
							int dataStatus = dataJson.optInt("status");
							if (dataStatus == 1) {

								JSONArray jList = dataJson.optJSONArray("list");
								if (jList != null && jList.length() > 0) {
									JSONObject s = jList.optJSONObject(0);
									String head = s.optString("image");

									String userid = UserInfoManager.getInstance(
											mSelf).getUserid();
									String index = MainManager.getInstance(
											mSelf).getPushindex();
									String code = UserInfoManager.getInstance(
											mSelf).getUserCode();

									// The value 6 and the image string are passed as given, and
									// the other fields are null or 0. The reply comes back tagged
									// flag3.
									ConnUtil.setUserInfo(userid, index, code,
											6, null, null, 0, null, null, null,
											head, flag3, messageHandler);

								}
							} else {
								Toast.makeText(mSelf, "上传失败了！", Toast.LENGTH_SHORT)
										.show();
							}
						} else {
							Toast.makeText(mSelf, "上传失败了！", Toast.LENGTH_SHORT)
									.show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(mSelf, "数据格式错误", Toast.LENGTH_SHORT)
								.show();
					}
				} else {

					// On failure obj is expected to hold the message text, which is shown as it
					// is.
					String msgs = (String) msg.obj;
					Toast.makeText(mSelf, msgs, Toast.LENGTH_SHORT).show();
				}

			}
			// Reply to saving the head. A nonzero data status shows the success toast, and zero
			// shows the failure toast. Nothing is shown when arg1 is not 1.
			if (msg.arg2 == flag3) {
				if (msg.arg1 == 1) {
					try {
						JSONObject jsonObject = new JSONObject(msg.obj
								.toString());
						int status = jsonObject.getInt("status");
						Log.e(TAG, "status:" + status);
						if (status == 0) {

							Toast
									.makeText(mSelf, R.string.connfailed,
											Toast.LENGTH_LONG).show();
						} else {
							JSONObject json = jsonObject.getJSONObject("data");
							Log.e(TAG, "data:" + json);

							if (json.optInt("status") != 0) {
								Toast.makeText(mSelf, "上传成功", Toast.LENGTH_SHORT)
										.show();
							} else {
								Toast.makeText(mSelf, "上传失败", Toast.LENGTH_SHORT)
										.show();
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

			}

		}
	}

	/**
	 * Starts as true, so the first resume loads the profile.
	 */
	private boolean isLoad = true;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Frees the pixel memory of the last decoded avatar preview.
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
			bitmap = null;
		}
	}

}
