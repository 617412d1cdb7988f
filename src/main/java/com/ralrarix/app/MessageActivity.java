/*
 * Lists the user's messages and opens a message's detail after fetching it from the server.
 * initView loads the list from the server with reply tag 100 when the user is logged in, and from
 * the local MessageSupport store otherwise. A row tap stores the tapped message in msgs and
 * requests its detail with tag 200. The main-looper MessageHandler then launches the matching
 * screen, drops the message from the list and updates the title count. Leaving by either back
 * route returns the remaining count as "messagesize", and logins started here come back through
 * request code 300.
 */
package com.ralrarix.app;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrarix.app.adapter.MessageAdapter;
import com.ralrarix.app.bean.MessageBan;
import com.ralrarix.app.dao.manage.MainManager;
import com.ralrarix.app.dao.manage.MessageSupport;
import com.ralrarix.app.dao.manage.UserInfoManager;
import com.ralrarix.app.other.ProgressDialogs;
import com.ralrarix.app.util.ConnUtil;
import com.ralrarix.app.util.Const;
import com.ralrarix.app.view.BindingPhoneDialog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageActivity extends TitleActivity {
	private Button back;
	private LinearLayout history;
	private ListView listview;
	ArrayList<MessageBan> messagelist;
	private MessageAdapter adapter;
	private MessageSupport messageSupport;
	private MessageHandler messageHandler;
	private MessageBan msgs;
	private LinearLayout loading_layout;
	// 没有网络时显示的布局
	private LinearLayout settingn_network_layout;
	private TextView topbar_title;
	private LinearLayout layout_null;
	/**
	 * Target screens indexed by message type minus one: type 1 opens SalesPromotionActivity, 2
	 * opens GoodsDetilsActivity and 6 opens MessageSystemDetilActivity; types 3 to 5 are never
	 * launched.
	 */
	private Class<?>[] class_activity;
	private String memo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		class_activity = new Class[] { SalesPromotionActivity.class,
				GoodsDetilsActivity.class, OrderDetilsActivity.class,
				GoodsDetilsActivity.class, OrderDetilsActivity.class,
				MessageSystemDetilActivity.class };
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message);

		Looper looper = getMainLooper();
		messageHandler = new MessageHandler(looper);
		messageSupport = MessageSupport.getInstance(this);
		initView();

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The tapped message is kept in a field because the detail reply, handled later,
				// uses it to pick the target screen and to remove the item; the dialog opens here
				// without checking whether one is already showing.
				msgs = (MessageBan) parent.getItemAtPosition(position);
				ProgressDialogs.commonDialog(MessageActivity.this);
				ConnUtil.getMsgDetail(
						UserInfoManager
								.getInstance(MessageActivity.this)
								.getUserid(),
						MainManager
								.getInstance(MessageActivity.this)
								.getPushindex(),
						UserInfoManager
								.getInstance(MessageActivity.this)
								.getUserCode(),
						msgs.getId(),
						messageHandler,200);
			}
		});

	}

	public void initView() {
		back = (Button) findViewById(R.id.me_back);
		history = (LinearLayout) findViewById(R.id.me_history);
		listview = (ListView) findViewById(R.id.activity_msg_list);
		loading_layout = (LinearLayout) findViewById(R.id.loading_layout);
		settingn_network_layout = (LinearLayout) findViewById(R.id.settingn_network_layout);
		topbar_title = (TextView) findViewById(R.id.topbar_title);
		layout_null = (LinearLayout) findViewById(R.id.layout_null);
		messagelist = new ArrayList<MessageBan>();

		adapter = new MessageAdapter(MessageActivity.this, messagelist);
		listview.setAdapter(adapter);

		back.setOnClickListener(new onAllClickListener());
		history.setOnClickListener(new onAllClickListener());

		// When logged in, the list stays hidden behind the loading view until reply 100 arrives;
		// otherwise the stored messages and their count are shown at once.
		if (UserInfoManager.getInstance(MessageActivity.this).getbLogin()) {
			listview.setVisibility(View.GONE);
			loading_layout.setVisibility(View.VISIBLE);
			ConnUtil.getNewMsg(
					UserInfoManager.getInstance(MessageActivity.this).getUserid(),
					MainManager.getInstance(MessageActivity.this)
							.getPushindex(),
					UserInfoManager.getInstance(MessageActivity.this)
							.getUserCode(), messageHandler, 100);
		} else {
			messagelist.addAll(messageSupport.getAllMessageLists());
			showCount();
			adapter.notifyDataSetChanged();
		}
	}

	/** The empty view, or the count in the title: three messages give "消息(3)". */
	private void showCount() {
		if (messagelist.size() == 0) {
			topbar_title.setText("消息");
			layout_null.setVisibility(View.VISIBLE);
		} else {
			topbar_title.setText("消息(" + messagelist.size() + ")");
			layout_null.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every login this screen starts uses code 300, so a successful login re-runs the phone
		// binding check.
		if (requestCode == 300 && resultCode == RESULT_OK) {
			getBindingPhone();
		}
	}

	public void getBindingPhone() {
		// The dialog appears only when getLoginType is true and getBindPhone returns an empty
		// string.
		if (ConnUtil.getLoginType(this)
				&& UserInfoManager.getInstance(this).getBindPhone().equals("")) {
			BindingPhoneDialog bind = new BindingPhoneDialog(this) {
				public void anewLogin() {
					super.anewLogin();
					// Logging in again wipes the saved login, sets logintype to "blqp" and bLogin
					// to false, drops the default address and clears the cattlepenmyapply
					// preferences. It then reopens login with code 300, so the binding check
					// repeats after a successful login.
					SharedPreferences shared = getSharedPreferences("login",
							Context.MODE_PRIVATE);
					SharedPreferences.Editor editor1 = shared.edit();
					editor1.clear();
					editor1.putString("logintype", "blqp");
					editor1.putBoolean("bLogin", false);
					editor1.commit();
					UserInfoManager.getInstance(MessageActivity.this)
							.setDefaultAddressId("");
					UserInfoManager.getInstance(MessageActivity.this)
							.setDefaultAddressObj(null);
					MessageActivity.this.setResult(RESULT_OK);
					Const.isActivity = 1;

					SharedPreferences mSharedPreferences = getSharedPreferences(
							"cattlepenmyapply", 0);
					SharedPreferences.Editor editors = mSharedPreferences.edit();
					editors.clear();
					editors.commit();
					this.dismiss();
					Intent intent = new Intent(MessageActivity.this,
							LoginActivity.class);
					startActivityForResult(intent, 300);
				}

				@Override
				public void exitdialog() {
					// Exiting also finishes the home activity held in MyApplication when one is
					// set, then this one.
					this.dismiss();
					if (null != MyApplication.home) {
						MyApplication.home.finish();
					}
					MessageActivity.this.finish();
					super.exitdialog();
				}
			};
			bind.show();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {// 监听返回键
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			intent.putExtra("messagesize", messagelist.size());
			this.setResult(RESULT_OK, intent);
			this.finish();
		}
		return false;
	}

	class onAllClickListener implements View.OnClickListener {

		@Override
		public void onClick(View arg0) {
			switch (arg0.getId()) {
			case R.id.me_back:
				Intent intent = new Intent();
				intent.putExtra("messagesize", messagelist.size());
				MessageActivity.this.setResult(RESULT_OK, intent);
				MessageActivity.this.finish();
				break;

			case R.id.me_history:
				// History needs a login; without one, the login screen opens with state 0 and code
				// 300.
				if (UserInfoManager.getInstance(MessageActivity.this)
						.getbLogin()) {
					Intent intent1 = new Intent(MessageActivity.this,
							MessageHistoryActivity.class);
					startActivity(intent1);
				} else {
					Intent lintent = new Intent(MessageActivity.this,
							LoginActivity.class);
					lintent.putExtra("state", 0);
					startActivityForResult(lintent, 300);
				}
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

		public void handleMessage(Message msg) {
			// Reply to the list request; the loading view is hidden whatever the outcome.
			if (msg.arg2 == 100) {// 获取消息
				loading_layout.setVisibility(View.GONE);
				if (msg.arg1 == 1) {// 上线
					try {
						JSONObject jsonObject = new JSONObject(msg.obj
								.toString());
						if (jsonObject.getInt("status") == 1) {
							listview.setVisibility(View.VISIBLE);
							JSONArray smsg = jsonObject.getJSONObject("data")
									.optJSONArray("msg");
							// The list is rebuilt from data.msg; a missing array skips the loop
							// and leaves the list empty, so showCount shows the empty view.
							messagelist.clear();
							for (int i = 0; smsg != null && i < smsg.length(); i++) {
								JSONObject obj = smsg.optJSONObject(i);
								// This local msgs shadows the field, so the message kept for a
								// pending detail request is left as it is.
								MessageBan msgs = new MessageBan();
								// getString and getInt throw when a field is missing, which sends
								// the reply to the catch below, where the partly filled list is
								// redrawn and the network layout is shown.
								msgs.setId(obj.getString("id"));
								msgs.setType(obj.getInt("type"));
								msgs.setMemo(obj.getString("desc"));
								msgs.setTime(obj.getString("date"));
								msgs.setAutosid(obj.getString("autosid"));
								messagelist.add(msgs);
							}

							showCount();

							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						} else {
							settingn_network_layout.setVisibility(View.VISIBLE);
							Toast.makeText(MessageActivity.this,
									R.string.net_error, Toast.LENGTH_LONG)
									.show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						adapter.notifyDataSetChanged();
						settingn_network_layout.setVisibility(View.VISIBLE);
					}
				} else {// 掉线
					settingn_network_layout.setVisibility(View.VISIBLE);
					Toast.makeText(MessageActivity.this, R.string.net_error,
							Toast.LENGTH_LONG).show();
				}
			}
			// Reply to the detail request; it relies on msgs having been set by the row tap that
			// sent the request.
			if (msg.arg2 == 200) {
				if (ProgressDialogs.isShowings()) {
					ProgressDialogs.clones();
				}
				if (msg.arg1 == 1) {
					try {
						JSONObject jsonObject = new JSONObject(msg.obj
								.toString());
						if (jsonObject.getInt("status") == 1) {
							JSONObject json = jsonObject.getJSONObject("data");
							 memo = json.getString("detail");

							// Types 3, 4 and 5 open nothing. For example, type 2 maps to index 1,
							// GoodsDetilsActivity, with autosid passed as goodsid; type 6 maps to
							// MessageSystemDetilActivity with the id, the time and the type as a
							// string.
							if (msgs.getType() != 3 && msgs.getType() != 4
									&& msgs.getType() != 5) {
								Intent intent = new Intent(
										MessageActivity.this,
										class_activity[msgs.getType() - 1]);
								if (msgs.getType() == 2)
									intent.putExtra("goodsid",
											msgs.getAutosid());
								else if (msgs.getType() == 6) {
									intent.putExtra("msgid", msgs.getId());
									intent.putExtra("time", msgs.getTime());
									intent.putExtra("state",
											msgs.getType() + "");
								}
								startActivity(intent);
							}

							// When logged in, the message is removed only from memory; otherwise
							// getDeleteItem is called with its id and the list is reloaded from
							// the store.
							if (UserInfoManager
									.getInstance(MessageActivity.this)
									.getbLogin()) {
								messagelist.remove(msgs);
								adapter.notifyDataSetChanged();
							} else {
								messageSupport.getDeleteItem(msgs.getId());
								messagelist.clear();
								messagelist.addAll(messageSupport
										.getAllMessageLists());
								adapter.notifyDataSetChanged();
							}
							// The title count and the empty view follow the shortened list.
							showCount();

						} else {
							settingn_network_layout.setVisibility(View.VISIBLE);
							Toast.makeText(MessageActivity.this,
									R.string.net_error, Toast.LENGTH_LONG)
									.show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					Toast.makeText(MessageActivity.this, R.string.net_error,
							Toast.LENGTH_LONG).show();
				}
			}
		}
	}

}
