/*
 * Shows the signed-in user's shipping addresses from the server and lets the user choose the
 * default, edit, delete or add one. onResume shows a progress dialog and requests the list through
 * ConnUtil. Each reply reaches MessageHandler on the main thread, tagged in msg.arg2 with
 * item_flag, delete_flag or default_flag. The handler rebuilds or trims addressList, updates the
 * default address id and object stored in UserInfoManager, and calls notifyDataSetChanged so the
 * adapter redraws. Pending-action state (tempPos and fixedId for a delete, defaultAddress for a
 * default change) is set by click handlers before the request goes out and is read back when the
 * reply arrives.
 */
package com.ralrarix.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrarix.app.bean.Address;
import com.ralrarix.app.bean.CattlePen;
import com.ralrarix.app.dao.manage.MainManager;
import com.ralrarix.app.dao.manage.UserInfoManager;
import com.ralrarix.app.other.ProgressDialogs;
import com.ralrarix.app.util.ConnUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.utils.Log;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description 地址管理
 */
public class AddressManageActivity extends TitleActivity {
	private final String TAG = "AddressManageActivity";
	private ListView listview;
	private TextView add_btn;
	private Context mSelf;
	/**
	 * Backing list for the adapter, replaced on each list reply and trimmed on delete replies;
	 * both happen in MessageHandler on the main thread.
	 */
	private ArrayList<Address> addressList = new ArrayList<Address>();
	private AddressManageAdapter adapter;
	private UserInfoManager mUserInfoManager;
	private MessageHandler messageHandler;
	/**
	 * Read once at startup and only logged; the adapter and handler read the current value from
	 * UserInfoManager each time instead.
	 */
	private String defualtId;
	/**
	 * Request tags passed to ConnUtil and returned in msg.arg2, so one handler can tell which
	 * request a reply belongs to.
	 */
	private int item_flag = 100;
	private int delete_flag = 200;
	private int default_flag = 300;
	/**
	 * Id, as a string, of the address awaiting deletion; the delete reply compares it with the
	 * stored default id to decide whether a new default must be chosen.
	 */
	private String fixedId;
	/**
	 * Address tapped last; kept so the default-set reply knows which address to store as the
	 * default.
	 */
	private Address defaultAddress;
	private ImageView back;
	private TextView add_address_btn;
	private CattlePen cattlepen;// 牛栏对象
	/**
	 * Taken from the "state" extra, 0 when absent; values 1 and 2 make a successful default change
	 * return RESULT_OK and close, and 1 also forwards cattlepen to the add screen.
	 */
	private int state;// 当前页面的状态
	/**
	 * Index in addressList of the address awaiting deletion, used by the delete reply to remove
	 * the matching row.
	 */
	private int tempPos;// 临时位置

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_address_manage);
		initView();
	}

	public void initView() {
		mSelf = this;
		// 登录信息捕获工具
		mUserInfoManager = UserInfoManager.getInstance(mSelf);
		defualtId = mUserInfoManager.getDefaultAddressId();
		Log.e(TAG, "defualtId:" + defualtId);
		state = getIntent().getIntExtra("state", 0);
		cattlepen = (CattlePen) getIntent().getSerializableExtra("cattlepen");
		// Bound to the main looper so handleMessage can touch views, toasts and addressList
		// directly.
		Looper looper = Looper.getMainLooper();
		messageHandler = new MessageHandler(looper);
		back = (ImageView) findViewById(R.id.back_id);
		add_btn = (TextView) findViewById(R.id.add_btn);
		listview = (ListView) findViewById(R.id.address_listview);
		// The ListView shows empty_root whenever the adapter count is 0.
		listview.setEmptyView(findViewById(R.id.empty_root));
		add_address_btn = (TextView) findViewById(R.id.add_address_btn);

		adapter = new AddressManageAdapter(this);
		listview.setAdapter(adapter);
		back.setOnClickListener(new onAllClickListener());
		add_address_btn.setOnClickListener(new onAllClickListener());
		add_btn.setOnClickListener(new onAllClickListener());
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Guards against stacking a second progress dialog; the handler closes it on any
				// reply.
				if (!ProgressDialogs.isShow()) {
					ProgressDialogs.commonDialog(mSelf);
				}
				// Tapping a row only sends the request; the stored default and the row labels
				// change when the reply succeeds.
				defaultAddress = (Address) parent.getItemAtPosition(position);
				ConnUtil.setDefaultAddress(mUserInfoManager.getUserid(),
						MainManager.getInstance(mSelf).getPushindex(),
						mUserInfoManager.getUserCode(), defaultAddress.getId()
								+ "", default_flag, messageHandler);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(mSelf);
		// The list is reloaded on every resume, so returning from AddAddressActivity after an add
		// or edit shows fresh data.
		if (!ProgressDialogs.isShow()) {
			ProgressDialogs.commonDialog(mSelf);
		}
		// 获得用户所有收货地址
		ConnUtil.getAddress(mUserInfoManager.getUserid(),
				MainManager.getInstance(mSelf).getPushindex(),
				mUserInfoManager.getUserCode(), item_flag, messageHandler);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(mSelf);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 自定义Adapter
	 * */
	class AddressManageAdapter extends BaseAdapter {
		private Context context;
		private LayoutInflater mInflater;

		public AddressManageAdapter(Context context) {
			this.context = context;
			mInflater = LayoutInflater.from(this.context);
		}

		@Override
		public int getCount() {
			return (addressList != null) ? addressList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return (addressList == null) ? null : addressList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Standard holder pattern: views are looked up once per inflated row and reused when
			// the ListView recycles convertView.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(
						R.layout.list_item_address_manage, null);
				holder.first_line = convertView.findViewById(R.id.first_line);
				holder.root_layout = (LinearLayout) convertView
						.findViewById(R.id.root_layout);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.phone = (TextView) convertView.findViewById(R.id.phone);
				holder.address = (TextView) convertView
						.findViewById(R.id.address);
				holder.default_btn = (TextView) convertView
						.findViewById(R.id.default_btn);
				holder.update_btn = (TextView) convertView
						.findViewById(R.id.update_btn);
				holder.delete_btn = (TextView) convertView
						.findViewById(R.id.delete_btn);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if (addressList != null && addressList.size() > 0) {
				Address add = addressList.get(position);
				String defaultId = mUserInfoManager.getDefaultAddressId();
				// The top stripe is highlighted only when the default sits at position 0, which
				// the list reply ensures by swapping it to the front; an empty stored id means no
				// default, otherwise it is parsed as an int.
				if (position == 0 && !defaultId.equals("")
						&& Integer.parseInt(defaultId) == add.getId()) {
					holder.first_line
							.setBackgroundResource(R.drawable.apha_theme_color);
				} else {
					holder.first_line
							.setBackgroundResource(R.drawable.transparent);
				}
				holder.name.setText(add.getName());
				holder.phone.setText(add.getPhone());
				holder.address.setText(add.getProvName() + add.getCityName()
						+ add.getAreaName() + add.getDetail());
				// A new listener carrying the current position is set on every bind, because
				// recycled rows are rebound to other positions.
				holder.update_btn.setOnClickListener(new MyOnClick(position));
				holder.delete_btn.setOnClickListener(new MyOnClick(position));
				// The label and icon mark the default row wherever it appears, unlike the stripe,
				// which needs position 0.
				if (!defaultId.equals("")
						&& Integer.parseInt(defaultId) == add.getId()) {
					holder.default_btn.setText("默认地址");
					setLeftCompoundDrawables(holder.default_btn,
							R.drawable.address_choose);
				} else {
					holder.default_btn.setText("设为默认");
					setLeftCompoundDrawables(holder.default_btn,
							R.drawable.account_nochoose);
				}
			}
			return convertView;
		}

		class MyOnClick implements View.OnClickListener {
			private int index;

			MyOnClick(int index) {
				this.index = index;
			}

			@Override
			public void onClick(View v) {
				int id = v.getId();
				// index is the position captured when the row was bound.
				final Address as = addressList.get(index);
				if (id == R.id.update_btn) {
					MobclickAgent.onEvent(mSelf, "modified_address");
					Intent intent = new Intent(AddressManageActivity.this,
							AddAddressActivity.class);
					// Edit mode passes flag 2 plus every field of the address as extras, while
					// both add buttons pass flag 1.
					intent.putExtra("flag", 2);
					intent.putExtra("fixedId", as.getId() + "");
					intent.putExtra("fixedName", as.getName());
					intent.putExtra("fixedPhone", as.getPhone());
					intent.putExtra("fixedProName", as.getProvName());
					intent.putExtra("fixedCityName", as.getCityName());
					intent.putExtra("fixedAreaName", as.getAreaName());
					intent.putExtra("fixedSSQ", as.getProvName()
							+ as.getCityName() + as.getAreaName());
					intent.putExtra("fixedPid", as.getProvId());
					intent.putExtra("fixedCid", as.getCityId());
					intent.putExtra("fixedAid", as.getAreaId());
					intent.putExtra("fixedDetail", as.getDetail());
					startActivity(intent);
				}
				if (id == R.id.delete_btn) {
					// The delete request is not sent yet; these fields wait for the user to
					// confirm in showAlert.
					tempPos = index;
					fixedId = as.getId() + "";
					showAlert();
				}
			}
		}
	}

	class MessageHandler extends Handler {
		public MessageHandler(Looper looper) {
			super(looper);
		}

		public void handleMessage(Message msg) {
			if (ProgressDialogs.isShow()) {
				ProgressDialogs.clones();
			}
			// arg2 picks the request type and arg1 == 1 marks a delivered reply; any other arg1
			// shows the network-failure toast.
			if (msg.arg2 == item_flag) {
				if (msg.arg1 == 1) {
					try {
						JSONObject jsonObject = new JSONObject(
								msg.obj.toString());
						int status = jsonObject.getInt("status");
						Log.e(TAG, "status:" + status);
						// A top-level status of 0 is treated as a failure; otherwise the payload
						// is in "data".
						if (status == 0) {
							Toast.makeText(mSelf, "网络连接失败，请重试！",
									Toast.LENGTH_LONG).show();
						} else {
							JSONObject json = jsonObject.getJSONObject("data");
							Log.e(TAG, "data:" + json);
							JSONArray adList = json.optJSONArray("info");
							// The whole list is rebuilt from "data.info"; missing fields fall back
							// to the opt* defaults (0 or an empty string).
							addressList.clear();
							int i = 0;
							for (; i < adList.length(); i++) {
								Address ads = new Address();
								JSONObject jb = adList.getJSONObject(i);
								ads.setId(jb.optInt("id"));
								ads.setName(jb.optString("name"));
								ads.setPhone(jb.optString("phone"));
								ads.setProvId(jb.optInt("provId"));
								ads.setProvName(jb.optString("provName"));
								ads.setCityId(jb.optInt("cityId"));
								ads.setCityName(jb.optString("cityName"));
								ads.setAreaId(jb.optInt("areaId"));
								ads.setAreaName(jb.optString("areaName"));
								ads.setDetail(jb.optString("detail"));
								addressList.add(ads);
							}
							// Moves the default to the front by swapping it with index 0; for ids
							// [5,7,9] and stored default "9", i = 2 swaps to give [9,7,5]. A
							// single-entry list is left as is.
							for (i = 0; i < addressList.size(); i++) {
								Address ads = addressList.get(i);
								if (!mUserInfoManager.getDefaultAddressId()
										.equals("")
										&& addressList.size() > 1
										&& Integer.parseInt(mUserInfoManager
												.getDefaultAddressId()) == ads
												.getId()) {
									Collections.swap(addressList, 0, i);
								}
							}
							adapter.notifyDataSetChanged();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					Toast.makeText(mSelf, "网络连接失败，请重试！", Toast.LENGTH_LONG)
							.show();
				}
			} else if (msg.arg2 == delete_flag) {
				if (msg.arg1 == 1) {
					try {
						JSONObject jsonObject = new JSONObject(
								msg.obj.toString());
						int status = jsonObject.getInt("status");
						Log.e(TAG, "status:" + status);
						if (status == 0) {
							Toast.makeText(mSelf, "网络连接失败，请重试！",
									Toast.LENGTH_LONG).show();
						} else {
							JSONObject json = jsonObject.getJSONObject("data");
							Log.e(TAG, "data:" + json);
							// The nested "status" of 1 marks a successful delete; anything else
							// shows the failure toast.
							if (json.optInt("status") == 1) {
								if (mUserInfoManager.getDefaultAddressId()
										.equals(fixedId)) {// 先判断删除的地址是否是默认地址
									// Deleting the only entry empties the list and clears both the
									// stored default id and object.
									if (addressList.size() == 1) {
										addressList.remove(tempPos);
										mUserInfoManager.setDefaultAddressId("");
										mUserInfoManager
												.setDefaultAddressObj("");
									} else {
										// A new default is chosen from a neighbour before
										// removing, while indices are still valid: the previous
										// entry if the deleted one was last, otherwise the next.
										// For [9,7,5] with default 9 at index 0, 7 becomes the
										// default.
										if (tempPos == addressList.size() - 1) {// 再判断删除的地址是否是数组中最后一个元素
											mUserInfoManager
													.setDefaultAddressId(addressList
															.get(tempPos - 1)
															.getId() + "");
											addressList.remove(tempPos);
										} else {
											mUserInfoManager
													.setDefaultAddressId(addressList
															.get(tempPos + 1)
															.getId() + "");
											addressList.remove(tempPos);
										}
									}
									// Stores the new default's toString so the saved object
									// matches the saved id.
									if (addressList.size() > 0) {
										for (int i = 0; i < addressList.size(); i++) {
											if ((addressList.get(i).getId() + "")
													.equals(mUserInfoManager
															.getDefaultAddressId())) {
												mUserInfoManager
														.setDefaultAddressObj(addressList
																.get(i)
																.toString());
												break;
											}
										}
									}
								} else {// 直接删除
									// Deleting a non-default address still clears the stored
									// default when it was the only entry left.
									if (addressList.size() == 1) {
										addressList.remove(tempPos);
										mUserInfoManager.setDefaultAddressId("");
										mUserInfoManager
												.setDefaultAddressObj("");
									} else {
										addressList.remove(tempPos);
									}
								}
								toast("删除成功！");
								adapter.notifyDataSetChanged();
							} else {
								toast("删除失败！");
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					Toast.makeText(mSelf, "网络连接失败，请重试！", Toast.LENGTH_LONG)
							.show();
				}
			} else if (msg.arg2 == default_flag) {
				if (msg.arg1 == 1) {
					try {
						JSONObject jsonObject = new JSONObject(
								msg.obj.toString());
						int status = jsonObject.getInt("status");
						Log.e(TAG, "status:" + status);
						if (status == 0) {
							Toast.makeText(mSelf, "网络连接失败，请重试！",
									Toast.LENGTH_LONG).show();
						} else {
							JSONObject json = jsonObject.getJSONObject("data");
							Log.e(TAG, "data:" + json);
							// The stored default id and object are updated only after the server
							// confirms with a nested status of 1.
							if (json.optInt("status") == 1) {
								mUserInfoManager.setDefaultAddressId(defaultAddress
										.getId() + "");// 设置成默认地址
								mUserInfoManager
										.setDefaultAddressObj(defaultAddress
												.toString());
								// States 1 and 2 return RESULT_OK to the caller and close;
								// otherwise the screen stays open and redraws. The new default is
								// not moved to the top here, so the position-0 stripe appears only
								// after the next reload.
								if (state == 1) {
									setResult(RESULT_OK);
									finish();
								}
								if (state == 2) {
									setResult(RESULT_OK);
									finish();
								}
								adapter.notifyDataSetChanged();
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					Toast.makeText(mSelf, "网络连接失败，请重试！", Toast.LENGTH_LONG)
							.show();
				}
			}
		}
	}

	/**
	 * Static, so holders keep no reference to the activity; root_layout is filled but not
	 * otherwise used in the adapter.
	 */
	static class ViewHolder {
		LinearLayout root_layout;// 线性布局
		TextView name;// 姓名
		TextView phone;// 电话
		TextView address;// 地址
		TextView default_btn;
		TextView update_btn;
		TextView delete_btn;
		View first_line;
	}

	/** 所有监听事件 */
	class onAllClickListener implements View.OnClickListener {

		/**
		 * add_btn opens the add screen with startActivity, while add_address_btn uses
		 * startActivityForResult with request code 100. onActivityResult only calls super, so the
		 * refresh on return comes from onResume.
		 */
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
			case R.id.back_id:
				finish();
				break;
			case R.id.add_btn:
				Intent intent = new Intent(mSelf, AddAddressActivity.class);
				intent.putExtra("flag", 1);
				startActivity(intent);
				break;
			case R.id.add_address_btn:
				Intent intent1 = new Intent(mSelf, AddAddressActivity.class);
				// The cattlepen object is forwarded only when this screen was opened with state 1.
				if (state == 1) {
					intent1.putExtra("cattlepen", cattlepen);
				}
				intent1.putExtra("flag", 1);
				startActivityForResult(intent1, 100);
				break;
			}
		}

	}

	/**
	 * @param text
	 * @description 提示文字
	 */
	public void toast(String text) {
		Toast.makeText(mSelf, text, Toast.LENGTH_SHORT).show();
	}

	public void setLeftCompoundDrawables(TextView tv, int resId) {
		Drawable drawable = getResources().getDrawable(resId);
		// Without bounds a drawable set through setCompoundDrawables has zero size; its minimum
		// size is used here.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight()); // 必须设置图片大小，否则不显示
		tv.setCompoundDrawables(drawable, null, null, null);
	}

	private void showAlert() {
		// The dialog is shown first and its window content is then replaced with a custom layout,
		// so the AlertDialog's own title and buttons are not used.
		final AlertDialog dlg = new AlertDialog.Builder(this).create();
		dlg.show();
		Window window = dlg.getWindow();
		// 设置窗口的内容页面
		window.setContentView(R.layout.shrew_common_dialog);
		TextView tv = (TextView) window.findViewById(R.id.content_text);
		tv.setText("确认删除收货地址吗？");
		TextView tv_ok = (TextView) window.findViewById(R.id.ok_btn);
		tv_ok.setText("是的");
		// 为确认按钮添加事件,执行删除地址操作
		tv_ok.setTextColor(getResources().getColor(R.color.btn_color1));
		tv_ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dlg.cancel();
				// 修改收货地址信息方法
				ConnUtil.editAddress(mUserInfoManager.getUserid(),
						MainManager.getInstance(mSelf).getPushindex(),
						UserInfoManager.getInstance(mSelf).getUserCode(), 3,
						fixedId, null, null, null, -1, -1, -1, delete_flag,
						messageHandler);
			}
		});
		TextView tv_cancel = (TextView) window.findViewById(R.id.cancel_btn);
		tv_cancel.setText("我再想想");
		// 关闭alert对话框架
		tv_cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dlg.cancel();
			}
		});
	}
}
