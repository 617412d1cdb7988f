/*
 * Edits one profile field, chosen by the launching intent's "flag" extra: user name, member role,
 * password or garage name, with the current value passed in "updateString". onCreate wires the
 * views and shows only the widgets for that field. A single click listener then guards leaving
 * with unsaved edits, validates and submits through ConnUtil.setUserInfo, opens the role popup, or
 * toggles password visibility. Replies reach MessageHandler on the main looper, which parses the
 * JSON, reports the outcome by toast and finishes the screen on success. The values flag,
 * updateString and role, and the "loginmsg" preferences, are the state these steps share.
 */
package com.ralrarix.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrarix.app.dao.manage.MainManager;
import com.ralrarix.app.dao.manage.UserInfoManager;
import com.ralrarix.app.util.ConnUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonCenterUpdateActivity extends TitleActivity {
	private final String TAG = PersonCenterUpdateActivity.class.getSimpleName();
	private EditText edit_text, edit_text_old, edit_text_new,edit_garageName;
	private Button cancel, save;
	private TextView text, title, vip_text;
	private ImageView old_show_pass, new_show_pass;
	private LinearLayout vip_layout;
	private LinearLayout psw_layout;
	private boolean oldPswShow, newPswShow;
	/**
	 * Field kinds. The same values pick the widgets in initData, the branch in the click listener,
	 * the type argument to setUserInfo and the reply branch in MessageHandler, which reads them
	 * from msg.arg2.
	 */
	private final int USER = 1;
	private final int PHONE = 2;
	private final int VIP = 3;
	private final int PSW = 4;
	private final int GARAGE = 5;

	/**
	 * initView overwrites this from the intent; a missing extra gives 0, which matches no case, so
	 * no editor is shown and save does nothing.
	 */
	private int flag = USER;
	private String updateString;
	private MessageHandler messageHandler;
	private Context mSelf;
	/**
	 * Sent with every save; it starts at 1 and only the role popup changes it, to 1 or 2.
	 */
	private int role = 1;
	int mMaxLenth = 200;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.person_center_update);


		// initView must run first because it sets flag and updateString, which initData switches
		// on.
		initView();
		initData(updateString);
	}

	public void initView() {


		mSelf = this;
		flag = getIntent().getIntExtra("flag", 0);
		updateString = getIntent().getStringExtra("updateString");

		// Binding the handler to the main looper lets handleMessage update views, show toasts and
		// finish the activity.
		Looper looper = Looper.getMainLooper();
		messageHandler = new MessageHandler(looper);

		title = (TextView) findViewById(R.id.title);

		text = (TextView) findViewById(R.id.text);
		vip_text = (TextView) findViewById(R.id.vip_text);
		cancel = (Button) findViewById(R.id.back);
		save = (Button) findViewById(R.id.save);
		edit_text = (EditText) findViewById(R.id.edit_text);
		edit_garageName = (EditText)findViewById(R.id.edit_garageName);
		edit_text_old = (EditText) findViewById(R.id.edit_text_old);
		edit_text_new = (EditText) findViewById(R.id.edit_text_new);

		old_show_pass = (ImageView) findViewById(R.id.old_show_pass);
		new_show_pass = (ImageView) findViewById(R.id.new_show_pass);

		vip_layout = (LinearLayout) findViewById(R.id.vip_layout);
		psw_layout = (LinearLayout) findViewById(R.id.psw_layout);

		// Each view gets its own listener instance, but the listener keeps no state of its own and
		// routes only by view id, so sharing would behave the same.
		save.setOnClickListener(new onAllClickListener());
		cancel.setOnClickListener(new onAllClickListener());
		old_show_pass.setOnClickListener(new onAllClickListener());
		new_show_pass.setOnClickListener(new onAllClickListener());
	}

	/**
	 * Reveals only the widget for the current flag and fills it with data, or with a hint when
	 * data is null or empty. Password mode ignores data, so both password fields start blank.
	 */
	private void initData(String data) {
		switch (flag) {
		case USER:
			title.setText("用户名");
			edit_text.setVisibility(View.VISIBLE);
			if (isEmpty(data)) {
				edit_text.setHint("请输入用户名");
			} else {
				edit_text.setText(data);
			}
			break;
		case VIP:
			title.setText("会员角色");
			if (isEmpty(data)) {
				vip_text.setHint("角色");
			} else {
				vip_text.setText(data);
			}
			vip_layout.setVisibility(View.VISIBLE);
			// The role row is clickable only in VIP mode; its click reaches the R.id.vip_layout
			// case, which opens the role popup.
			vip_layout.setOnClickListener(new onAllClickListener());
			break;
		case PSW:
			psw_layout.setVisibility(View.VISIBLE);
			title.setText("修改密码");
			break;
		case GARAGE:
			title.setText("汽修厂名称");
			if (isEmpty(data)) {
				edit_garageName.setHint("请输入汽修厂名称");
			} else {
				edit_garageName.setText(data);
			}
			edit_garageName.setVisibility(View.VISIBLE);
			text.setVisibility(View.VISIBLE);
			break;
		}
	}

	/**
	 * The "" test runs first, and "".equals(null) is false, so null falls through to the second
	 * test; both return true. A string of spaces is not empty here, so callers trim first.
	 */
	public boolean isEmpty(String data) {
		if ("".equals(data) || data == null) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Sets the custom layout on the dialog window after show(), replacing the default content. OK
	 * cancels the dialog and finishes the screen; the other button only closes the dialog and
	 * leaves the edits in place.
	 */
	private void showAlert() {
		final AlertDialog dlg = new AlertDialog.Builder(this).create();

		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.travel_alert_dialog);
		TextView mTitle = (TextView) window.findViewById(R.id.text);
		mTitle.setText("还没有保存，\n确定要离开吗？");
		TextView b1 = (TextView) window.findViewById(R.id.dialog_ok);
		b1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dlg.cancel();
				PersonCenterUpdateActivity.this.finish();
			}
		});
		TextView b2 = (TextView) window.findViewById(R.id.dialog_cancel);
		b2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dlg.cancel();

			}
		});
	}

	class onAllClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Every input is read on each click, whichever view fired, so all branches see current
			// trimmed values.
			String strinfo_userid = UserInfoManager.getInstance(mSelf).getUserid();
			String strinfo_pushindex = MainManager.getInstance(mSelf).getPushindex();
			String strinfo_code = UserInfoManager.getInstance(mSelf).getUserCode();
			String source_edit_text = edit_text.getText().toString().trim();
			// No phone editor exists on this screen, so null is what gets passed as the phone
			// argument.
			String source_phone_text = null;
			String source_garage_text=edit_garageName.getText().toString().trim();
			String source_vip_text = vip_text.getText().toString().trim();
			String oldpass_text = edit_text_old.getText().toString().trim();
			String newpass_text = edit_text_new.getText().toString().trim();
			switch (v.getId()) {

			case R.id.back:
				// Compares the trimmed field with the original value. Example: launched with "Tom"
				// and the field holding "Tom ", the trim gives "Tom" and the screen closes. With
				// updateString null and an empty field, "".equals(null) is false, so the dialog
				// appears.
				switch (flag) {
				case USER:
					if(!source_edit_text.equals(updateString)){
						showAlert();
						
					}else{
						PersonCenterUpdateActivity.this.finish();
					}
					break;
				case VIP:
					if(!source_vip_text.equals(updateString)){
						showAlert();
					}else{
						PersonCenterUpdateActivity.this.finish();
					}
					break;
				case PSW:
					// Password mode has no original value; it leaves silently only when both
					// password fields are empty.
					if (isEmpty(oldpass_text) && isEmpty(newpass_text)) {
						
						PersonCenterUpdateActivity.this.finish();
					} else {
						
						
						showAlert();
						
					}
					break;
				case GARAGE:
					if(!source_garage_text.equals(updateString)){
						showAlert();
					}else{
						PersonCenterUpdateActivity.this.finish();
					}
					break;
				}
				
				
				break;
			case R.id.save:
				switch (flag) {
				case USER:
					// 中英文标点符号
					String regEx = "[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]";
					Pattern p = Pattern.compile(regEx);
					Matcher m = p.matcher(source_edit_text);
					// Checks run in order: empty, then length, then punctuation. A 15-character
					// name fails the length test; "a.b" passes length but the '.' matches the
					// class and is rejected.
					if(isEmpty(source_edit_text)){
						toast(PersonCenterUpdateActivity.this, "用户名不能为空!");
					}else if(source_edit_text.length()>14){
						toast(PersonCenterUpdateActivity.this, "用户名长度最大为14!");
					}else{
						if (m.find()) {
							toast(PersonCenterUpdateActivity.this, "请输入中文/英文/数字!");
						}else{
							// The kind is passed both as the type argument and as flag; the
							// outcome comes back through messageHandler.
							ConnUtil.setUserInfo(strinfo_userid, strinfo_pushindex,strinfo_code, USER, source_edit_text, source_phone_text, role, oldpass_text, newpass_text,source_garage_text,null, flag, messageHandler);
						}
					}
					break;
				case VIP:
						if(isEmpty(source_vip_text)){
							toast(PersonCenterUpdateActivity.this, "会员身份不能为空!");
						}else{
							ConnUtil.setUserInfo(strinfo_userid, strinfo_pushindex,strinfo_code, VIP, source_edit_text, source_phone_text, role, oldpass_text, newpass_text,source_garage_text,null, flag, messageHandler);
						}
					break;
				case PSW:
					// The old password is checked on the device against "openid" in "loginmsg". A
					// missing key yields "", and since the empty case was rejected above, a
					// non-empty old password then fails with the wrong-password toast.
					SharedPreferences shared =mSelf.getSharedPreferences("loginmsg",	0);
					String pas = shared.getString("openid","");
					if(isEmpty(oldpass_text)){
						toast(PersonCenterUpdateActivity.this, "请输入原密码!");
					}else if(isEmpty(newpass_text)){
						toast(PersonCenterUpdateActivity.this, "请输入新密码!");
					}else if(!oldpass_text.equals(pas)){
						toast(PersonCenterUpdateActivity.this, "原始密码错误!");
					}else if(newpass_text.length()>12||newpass_text.length()<6){
						toast(PersonCenterUpdateActivity.this, "请6~12位密码!");
					}else{
						ConnUtil.setUserInfo(strinfo_userid, strinfo_pushindex,strinfo_code, PSW, source_edit_text, source_phone_text, role, oldpass_text, newpass_text,source_garage_text,null, flag, messageHandler);
					}
					break;
				case GARAGE:
					// Same punctuation rule as the user name, applied to the garage name.
					String regEx1 = "[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]";
					Pattern p1 = Pattern.compile(regEx1);
					Matcher m1 = p1.matcher(source_garage_text);
					if(isEmpty(source_garage_text)){
						toast(PersonCenterUpdateActivity.this, "汽修厂名称不能为空!");
					}else if(source_garage_text.length()>14){
						toast(PersonCenterUpdateActivity.this, "汽修厂名称长度最大为14!");
					}else{
						if (m1.find()) {
							toast(PersonCenterUpdateActivity.this, "请输入中文/英文/数字!");
						}else{
							ConnUtil.setUserInfo(strinfo_userid, strinfo_pushindex,strinfo_code, GARAGE, source_edit_text, source_phone_text, role, oldpass_text, newpass_text,source_garage_text,null, flag, messageHandler);
						}
					}
					break;
				}
				break;
			case R.id.vip_layout:
				showPopUp(v);
				break;
			case R.id.old_show_pass:
				// Flips between masked and visible input. setSelection puts the cursor back at the
				// end of the text after the input type changes.
				if (oldPswShow) {
					oldPswShow = false;
					old_show_pass.setImageResource(R.drawable.cha);
					edit_text_old.setInputType(InputType.TYPE_CLASS_TEXT| InputType.TYPE_TEXT_VARIATION_PASSWORD);
					Editable etable = edit_text_old.getText();
					Selection.setSelection(etable, etable.length());
				} else {
					oldPswShow = true;
					old_show_pass.setImageResource(R.drawable.duigou);
					edit_text_old.setInputType(InputType.TYPE_CLASS_TEXT| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					Editable etable = edit_text_old.getText();
					Selection.setSelection(etable, etable.length());
				}
				break;
			case R.id.new_show_pass:
				if (newPswShow) {
					newPswShow = false;
					new_show_pass.setImageResource(R.drawable.cha);
					edit_text_new.setInputType(InputType.TYPE_CLASS_TEXT| InputType.TYPE_TEXT_VARIATION_PASSWORD);
					Editable etable = edit_text_new.getText();
					Selection.setSelection(etable, etable.length());
				} else {
					newPswShow = true;
					new_show_pass.setImageResource(R.drawable.duigou);
					edit_text_new.setInputType(InputType.TYPE_CLASS_TEXT| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					Editable etable = edit_text_new.getText();
					Selection.setSelection(etable, etable.length());
				}
				break;
			}
		}

	}

	/**
	 * Shows the two role choices in a popup as wide as the anchor row, just below it. Focusable
	 * plus outside-touchable with a background set lets a touch outside close it. Each row writes
	 * its label, sets role to 1 or 2 and dismisses the popup.
	 */
	private void showPopUp(View v) {
		final String[] strs = { "采购", "老板" };
		ViewGroup contentView = (ViewGroup) LayoutInflater.from(mSelf).inflate(R.layout.vip_list_item, null);
		LinearLayout ll1 = (LinearLayout) contentView.findViewById(R.id.list1);
		LinearLayout ll2 = (LinearLayout) contentView.findViewById(R.id.list2);
		final PopupWindow popupWindow = new PopupWindow();
		popupWindow.setContentView(contentView);
		popupWindow.setWidth(v.getWidth());
		popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.showAsDropDown(v);
		ll1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				vip_text.setText(strs[0]);
				role = 1;
				popupWindow.dismiss();
			}
		});
		ll2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				vip_text.setText(strs[1]);
				role = 2;
				popupWindow.dismiss();
			}
		});
	}

	/**
	 * Reads msg.arg2 as the field kind and arg1 == 1 as a delivered reply, and msg.obj as JSON
	 * text with a top-level "status" and a nested "data" object. Only a non-zero data.status
	 * counts as saved.
	 */
	class MessageHandler extends Handler {
		public MessageHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {

			if (msg.arg2 == USER) {// 用户名
				if (msg.arg1 == 1) {
					try {
						JSONObject jsonObject = new JSONObject(msg.obj.toString());
						int status = jsonObject.getInt("status");
						Log.e(TAG, "status:" + status);
						if (status == 0) {// 失败
							Toast.makeText(mSelf, R.string.data_err, Toast.LENGTH_LONG).show();
						} else {// 成功
							JSONObject json = jsonObject.getJSONObject("data");
							Log.e(TAG, "data:" + json);
							// optInt gives 0 when "status" is absent, so a missing flag counts as
							// not saved. This branch then shows nothing and the screen stays open.
							int ss = json.optInt("status");

							if (ss != 0) {
								toast(PersonCenterUpdateActivity.this, "保存成功");
								PersonCenterUpdateActivity.this.finish();
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(mSelf, R.string.data_err, Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(mSelf, R.string.data_err, Toast.LENGTH_LONG).show();
				}
			}

			// Reports success whenever arg1 == 1; a parse failure is only printed and does not
			// change the outcome.
			if (msg.arg2 == PHONE) {// 手机号
				if (msg.arg1 == 1) {
					try {
						JSONObject jsonObject = new JSONObject(msg.obj
								.toString());
					} catch (JSONException e) {
						e.printStackTrace();
					}
					toast(PersonCenterUpdateActivity.this, "保存成功");
					PersonCenterUpdateActivity.this.finish();
				} else {
					Toast.makeText(PersonCenterUpdateActivity.this,
							R.string.data_err, Toast.LENGTH_LONG).show();
				}
			}
			// This branch parses msg.obj without testing arg1; a parse failure lands in the catch
			// and shows data_err.
			if (msg.arg2 == VIP) {// 会员身份
				try {
					JSONObject jsonObject = new JSONObject(msg.obj.toString());
					int status = jsonObject.getInt("status");
					Log.e(TAG, "status:" + status);
					if (status == 0) {// 失败
						Toast.makeText(mSelf, R.string.data_err, Toast.LENGTH_LONG).show();
					} else {// 成功
						JSONObject json = jsonObject.getJSONObject("data");
						Log.e(TAG, "data:" + json);
						int ss = json.optInt("status");

						if (ss != 0) {
							toast(PersonCenterUpdateActivity.this, "保存成功");
							PersonCenterUpdateActivity.this.finish();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(mSelf, R.string.data_err, Toast.LENGTH_LONG).show();
				}
			}
			if (msg.arg2 == PSW) {// 密码
				if (msg.arg1 == 1) {
					try {
						JSONObject jsonObject = new JSONObject(msg.obj.toString());
						int status = jsonObject.getInt("status");
						Log.e(TAG, "status:" + status);
						if (status == 0) {// 失败
							Toast.makeText(mSelf, R.string.data_err, Toast.LENGTH_LONG).show();
						} else {// 成功
							JSONObject json = jsonObject.getJSONObject("data");
							Log.e(TAG, "data:" + json);
							int ss = json.optInt("status");

							if (ss != 0) {
								// Stores the new password under the key the save path reads, so
								// the next old-password check compares against it. The value is
								// re-read from the field when the reply arrives.
								SharedPreferences shared = mSelf.getSharedPreferences("loginmsg", 0);
								SharedPreferences.Editor editor = shared.edit();// 获取编辑器
								editor.putString("openid",edit_text_new.getText().toString().trim());// 存入密码
								editor.commit();// 提交修改
								toast(PersonCenterUpdateActivity.this, "保存成功");
								PersonCenterUpdateActivity.this.finish();
							} else {
								// Reached when the top-level status is non-zero but data.status is
								// 0 or missing.
								toast(PersonCenterUpdateActivity.this, "保存失败");
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(mSelf, R.string.data_err, Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(mSelf, R.string.data_err, Toast.LENGTH_LONG).show();
				}
			}
			
			if (msg.arg2 == GARAGE) {// 汽修厂名称
				if (msg.arg1 == 1) {
					try {
						JSONObject jsonObject = new JSONObject(msg.obj.toString());
						int status = jsonObject.getInt("status");
						Log.e(TAG, "status:" + status);
						if (status == 0) {// 失败
							Toast.makeText(mSelf, R.string.data_err, Toast.LENGTH_LONG).show();
						} else {// 成功
							JSONObject json = jsonObject.getJSONObject("data");
							Log.e(TAG, "data:" + json);
							int ss = json.optInt("status");

							if (ss != 0) {
								toast(PersonCenterUpdateActivity.this, "汽修厂名称保存成功");
								// Returns the garage name to the launching screen with RESULT_OK
								// and the "garageName" extra; this text is not trimmed, unlike the
								// value that was sent.
								Intent	intent = new Intent();        	
								intent.putExtra("garageName",edit_garageName.getText().toString());  
								PersonCenterUpdateActivity.this.setResult(RESULT_OK,intent);
								PersonCenterUpdateActivity.this.finish();
							} else {
								toast(PersonCenterUpdateActivity.this, "保存失败");
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(mSelf, R.string.data_err, Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(mSelf, R.string.data_err, Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	/**
	 * Short-duration toast, used for validation messages and for the save results.
	 */
	public void toast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
}
