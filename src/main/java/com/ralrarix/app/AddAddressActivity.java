/*
 * A form for a delivery address (name, phone, province/city/district and street detail) that
 * either creates a new address or edits an existing one, chosen by the intent extra "flag". Fields
 * are prefilled from "fixed*" intent extras, and in add mode from a CattlePen if one is passed.
 * The region is picked in ProvinceCityPopupWindow, which returns ids and names through
 * onActivityResult. Saving validates the fields, shows a progress dialog, disables the save button
 * and calls ConnUtil.editAddress. MessageHandler then takes the reply on the main thread,
 * re-enables the button, may store the address as the local default, and finishes.
 */
package com.ralrarix.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrarix.app.bean.Address;
import com.ralrarix.app.bean.CattlePen;
import com.ralrarix.app.dao.manage.MainManager;
import com.ralrarix.app.dao.manage.UserInfoManager;
import com.ralrarix.app.other.ProgressDialogs;
import com.ralrarix.app.util.ConnUtil;
import com.umeng.socialize.utils.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加新地址界面
 */
public class AddAddressActivity extends TitleActivity implements
		View.OnClickListener {
	private final String TAG = "AddAddressActivity";
	// UI
	private TextView get_address_text;
	private TextView topbar_title;
	private EditText edit_name, edit_phone, edit_detail_address;
	private LinearLayout edit_detail_address_layout;
	private RelativeLayout addLayout;
	private Button cancel, save;
	// 省市区
	private int province;
	private int city;
	private int district;
	private String provinceStr;
	private String cityStr;
	private String districtStr;
	private CattlePen cattlepen;
	/**
	 * Any other value, including 0 when the extra is absent, matches neither branch in updateTitle
	 * or on save.
	 */
	private int mFlag = 1;// 1->添加地址，2->修改地址
	private Context mSelf;
	private MessageHandler messageHandler;
	// 修改收货地址的时候固定值
	private String fixedId, fixedName, fixedPhone, fixedSSQ, fixedDetail;

	/**
	 * Passed with every editAddress request and compared with msg.arg2 in MessageHandler. Only
	 * replies carrying this tag are acted on.
	 */
	private int flag = 100;// 区分发起的同一类型请求

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_address);
		initView();
		// Runs after setData, so in add mode a CattlePen overwrites the region ids and names that
		// setData read from the extras.
		updateTitle();
	}

	private void initView() {
		mFlag = getIntent().getIntExtra("flag", 0);
		cattlepen = (CattlePen) getIntent().getSerializableExtra("cattlepen");
		mSelf = this;
		Looper looper = Looper.getMainLooper();
		messageHandler = new MessageHandler(looper);

		topbar_title = (TextView) this.findViewById(R.id.topbar_title);
		edit_name = (EditText) this.findViewById(R.id.edit_name);
		edit_phone = (EditText) this.findViewById(R.id.edit_phone);
		get_address_text = (TextView) this.findViewById(R.id.get_address_text);
		edit_detail_address = (EditText) this
				.findViewById(R.id.edit_detail_address);
		edit_detail_address_layout = (LinearLayout) findViewById(R.id.edit_detail_address_layout);
		addLayout = (RelativeLayout) this.findViewById(R.id.addLayout);
		cancel = (Button) this.findViewById(R.id.topbar_left_btn);
		save = (Button) this.findViewById(R.id.topbar_right_btn);
		addLayout.setOnClickListener(this);
		cancel.setOnClickListener(this);
		save.setOnClickListener(this);

		setData();
	}

	private void setData() {

		// Missing extras give null strings and 0 ids. isEmpty treats null as empty, so absent
		// values leave the matching views unchanged.
		fixedId = getIntent().getStringExtra("fixedId");
		fixedName = getIntent().getStringExtra("fixedName");
		fixedPhone = getIntent().getStringExtra("fixedPhone");
		fixedSSQ = getIntent().getStringExtra("fixedSSQ");
		province = getIntent().getIntExtra("fixedPid", 0);
		city = getIntent().getIntExtra("fixedCid", 0);
		district = getIntent().getIntExtra("fixedAid", 0);
		provinceStr = getIntent().getStringExtra("fixedProName");
		cityStr = getIntent().getStringExtra("fixedCityName");
		districtStr = getIntent().getStringExtra("fixedAreaName");
		fixedDetail = getIntent().getStringExtra("fixedDetail");
		if (!isEmpty(fixedName)) {
			edit_name.setText(fixedName);
		}
		if (!isEmpty(fixedPhone)) {
			edit_phone.setText(fixedPhone);
		}
		if (!isEmpty(fixedSSQ)) {
			get_address_text.setText(fixedSSQ);
		}
		if (!isEmpty(fixedDetail)) {
			edit_detail_address.setText(fixedDetail);
		}

	}

	/**
	 * 修改标题
	 */
	private void updateTitle() {
		if (mFlag == 1) {// 添加地址
			if (cattlepen != null) {// 自定义牛舍地址
				edit_name.setText(cattlepen.getName());
				edit_phone.setText(cattlepen.getPhone());
				get_address_text.setText(cattlepen.getProvname()
						+ cattlepen.getCityname() + cattlepen.getAreaname());
				edit_detail_address.setText(cattlepen.getAddress());
				province = cattlepen.getProvId();
				city = cattlepen.getCityId();
				district = cattlepen.getAreaId();
				provinceStr = cattlepen.getProvname();
				cityStr = cattlepen.getCityname();
				districtStr = cattlepen.getAreaname();
			}
		} else if (mFlag == 2) {// 修改地址
			topbar_title.setText("修改收货地址");
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.topbar_left_btn:
			String name = edit_name.getText().toString().trim();
			String phone = edit_phone.getText().toString().trim();
			String address = get_address_text.getText().toString().trim();
			String detail_address = edit_detail_address.getText().toString()
					.trim();
			// A value in any one field, including the region text, opens the leave-without-saving
			// dialog. Only a fully empty form closes at once.
			if (!isEmpty(name) || !isEmpty(phone) || !isEmpty(address)
					|| !isEmpty(detail_address)) {
				showAlert();
			} else {
				finish();
			}
			break;
		case R.id.topbar_right_btn:
			name = edit_name.getText().toString().trim();
			phone = edit_phone.getText().toString().trim();
			address = get_address_text.getText().toString().trim();
			detail_address = edit_detail_address.getText().toString().trim();
			// Checks run in this order and only the first failure is shown.
			if (isEmpty(name)) {
				toast(mSelf, "用户名不能为空!");
			} else if (isEmpty(phone)) {
				toast(mSelf, "手机号不能为空!");
			} else if (isEmpty(address)) {
				toast(mSelf, "省市区不能为空!");
			} else if (isEmpty(detail_address)) {
				toast(mSelf, "详细地址不能为空!");
			} else {
				// Lengths are counted after trimming. The name may have at most 8 characters. The
				// phone must have exactly 11 characters, and no digit check is made. The detail
				// must have 5 to 49 characters, so a 50-character detail is rejected.
				if (name.length() > 8) {
					toast(mSelf, "收货人姓名最大长度为8!");
				} else if (phone.length() != 11) {
					toast(mSelf, "手机号为11位!");
				} else if (detail_address.length() < 5
						|| detail_address.length() >= 50) {
					toast(mSelf, "详细地址长度为5~50之间!");
				} else {
					if (!ProgressDialogs.isShow()) {
						ProgressDialogs.commonDialog(mSelf);
					}
					// Stays disabled until MessageHandler gets the reply tagged with flag, which
					// blocks duplicate submissions.
					save.setEnabled(false);
					if (mFlag == 1) {// 添加地址
						// Adding sends the id "0". The edit branch sends fixedId instead, together
						// with the region ids currently held.
						ConnUtil.editAddress(UserInfoManager.getInstance(mSelf)
								.getUserid(), MainManager
								.getInstance(mSelf).getPushindex(),
								UserInfoManager.getInstance(mSelf)
										.getUserCode(), mFlag,
								String.valueOf(0), name, phone, detail_address,
								province, city, district, flag, messageHandler);
					} else if (mFlag == 2) {// 修改地址
						ConnUtil.editAddress(UserInfoManager.getInstance(mSelf)
								.getUserid(), MainManager
								.getInstance(mSelf).getPushindex(),
								UserInfoManager.getInstance(mSelf)
										.getUserCode(), mFlag, fixedId, name,
								phone, detail_address, province, city,
								district, flag, messageHandler);
					}
				}
			}
			break;
		case R.id.addLayout:
			Intent intent2 = new Intent(this,
					ProvinceCityPopupWindow.class);
			intent2.putExtra("address_id", 1);
			// onActivityResult matches the result by resultCode 200, not by this request code.
			startActivityForResult(intent2, 200);
			break;
		}
	}

	public void toast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	private void showAlert() {
		final AlertDialog dlg = new AlertDialog.Builder(this).create();
		dlg.show();
		Window window = dlg.getWindow();
		// 设置窗口的内容页面
		window.setContentView(R.layout.dialog_exit);
		TextView titleTV = (TextView) window
				.findViewById(R.id.exitdialog_title);
		titleTV.setText("还没有保存，\n确定要离开吗？");
		// 为确认按钮添加事件,关闭当前页面
		TextView tv_ok = (TextView) window.findViewById(R.id.tv_ok);
		tv_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.cancel();
				finish();
			}
		});

		// 关闭alert对话框
		TextView tv_cancel = (TextView) window
				.findViewById(R.id.tv_cancel);
		tv_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.cancel();
			}
		});

	}

	public boolean isEmpty(String str) {
		// The literal is compared first, so a null str does not throw. Null and "" count as empty;
		// whitespace-only text does not.
		if ("".equals(str) || str == null) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 选择省市区
		if (200 == resultCode) {
			// Assumes data and its extras are present whenever the result code is 200.
			province = data.getExtras().getInt("province_id");
			city = data.getExtras().getInt("city_id");
			district = data.getExtras().getInt("area_id");
			provinceStr = data.getExtras().getString("province_str");
			cityStr = data.getExtras().getString("city_str");
			districtStr = data.getExtras().getString("area_str");
			get_address_text.setText(provinceStr + cityStr + districtStr);
		}
		// Also runs for other result codes. Those leave the region fields as they were.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Builds an Address from the trimmed form text and the current region fields. Its toString
	 * form and its id, as a string, are stored through UserInfoManager as the local default
	 * address.
	 */
	public void saveDefautAddress(int id) {
		// 保存地址到本地
		Address ads = new Address();
		ads.setId(id);// 地址编号
		ads.setName(edit_name.getText().toString().trim());// 收货人姓名
		ads.setPhone(edit_phone.getText().toString().trim());// 手机号
		ads.setProvId(province);// 省份编号
		ads.setProvName(provinceStr);// 省份名称
		ads.setCityId(city);// 市编号
		ads.setCityName(cityStr);// 市名称
		ads.setAreaId(district);// 区域编号
		ads.setAreaName(districtStr);// 区域名称
		ads.setDetail(edit_detail_address.getText().toString().trim());// 详细地址
		UserInfoManager.getInstance(mSelf).setDefaultAddressObj(
				ads.toString());
		UserInfoManager.getInstance(mSelf).setDefaultAddressId(
				String.valueOf(ads.getId()));

	}

	/**
	 * Created on the main looper, so handleMessage can update views and show toasts.
	 */
	class MessageHandler extends Handler {

		public MessageHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			// The progress dialog is closed for every message, including ones whose arg2 tag
			// differs.
			if (ProgressDialogs.isShow()) {
				ProgressDialogs.clones();
			}
			if (msg.arg2 == flag) {
				// 请求已返回，允许重新提交
				save.setEnabled(true);
				// Only arg1 == 1 leads to parsing msg.obj. Any other value is reported as a
				// connection failure.
				if (msg.arg1 == 1) {
					try {
						JSONObject json = new JSONObject(msg.obj.toString());
						int status = json.getInt("status");
						Log.e(TAG, "status:" + status);
						// An outer status of 0 is a failure. Otherwise the nested "data" object
						// carries its own status, and 1 means saved, with the address id in
						// data.id.
						if (status == 0) {
							Toast.makeText(mSelf, "网络连接失败，请重试！",
									Toast.LENGTH_LONG).show();
						} else {
							json = json.getJSONObject("data");
							Log.e(TAG, "data:" + json);
							Log.e(TAG, "status:" + json.optInt("status"));
							if (json.optInt("status") == 1) {
								save.setEnabled(true);
								toast(mSelf, "保存成功！");
								// 将新地址保存为本地默认地址
								if (UserInfoManager.getInstance(mSelf)
										.getDefaultAddressId().equals("")) {
									// 还没有默认地址时，保存为默认地址
									saveDefautAddress(json.getInt("id"));
								}
								// Editing the address that is currently the default rewrites the
								// stored copy. A null fixedId makes equals false, so this branch
								// is skipped.
								if (!UserInfoManager.getInstance(mSelf)
										.getDefaultAddressId().equals("")
										&& UserInfoManager
												.getInstance(mSelf)
												.getDefaultAddressId()
												.equals(fixedId)) {
									// 同步编辑来的地址，同步修改信息
									saveDefautAddress(json.getInt("id"));
								}
								// 修改自定义牛舍地址
								if (cattlepen != null) {
									// RESULT_OK is returned only when a CattlePen was passed in,
									// so the caller can tell the address was saved.
									setResult(RESULT_OK);
									finish();
								} else {
									finish();
								}
							} else {
								toast(mSelf, "网络连接失败，请重试！");
							}
						}
					} catch (JSONException e) {
						// A malformed reply is logged and reported. The save button was already
						// re-enabled above, so the user can retry.
						e.printStackTrace();
						// Any missing key or non-JSON body ends here, after the button was already
						// re-enabled.
						toast(mSelf, "网络连接失败，请重试！");
					}
				} else {
					Toast.makeText(mSelf, "网络连接失败，请重试！", Toast.LENGTH_LONG)
							.show();
				}
			}
		}
	}

}
