/*
 * Shows a paged list of CowCoffeet items, loading pages through ConnUtil.getInfoList and receiving
 * the replies on MessageHandler, which parses the JSON, fills clist and updates the footer. The
 * scroll listener asks for the next page when the footer is reached. Pull-to-refresh starts again
 * from page 1. The fields page, sum, clist and the footer views are shared by the listeners, the
 * handler and Refresh(int), all on the main thread. Item, collect and search screens return counts
 * through onActivityResult, which patches matching rows in place.
 */
package com.ralrarix.app;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrarix.app.adapter.CowCoffeetAdapter;
import com.ralrarix.app.bean.CowCoffeet;
import com.ralrarix.app.dao.manage.MainManager;
import com.ralrarix.app.dao.manage.UserInfoManager;
import com.ralrarix.app.util.ConnUtil;
import com.ralrarix.app.util.Const;
import com.ralrarix.app.util.NetworkReceiverImpl;
import com.ralrarix.app.view.BindingPhoneDialog;
import com.ralrarix.app.view.MyNextPullListView;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.utils.Log;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CowCoffeetActivity extends TitleActivity implements View.OnClickListener,NetworkReceiverImpl{
	private final String TAG="CowCoffeetActivity";
	private CowCoffeetAdapter adapter;
	ArrayList<CowCoffeet> clist;
	private MyNextPullListView listView;
	private View list_footer;
	private TextView list_foot_more;
	private ProgressBar list_foot_progress;
	private LinearLayout settingn_network_layout;
	private LinearLayout settingn_etwork;
	private LinearLayout collect;
	private LinearLayout explore;

	private MessageHandler messageHandler;
	private Context mSelf;
	/**
	 * Total reported by the server in data.num; paging stops once clist.size() reaches it.
	 */
	private int sum;// 列表总条数

	/**
	 * Raised before each next-page request and lowered again by the handler when that request
	 * fails, so a retry asks for the same page.
	 */
	private int page = 1;// 分页页码
	/**
	 * Passed with every request and expected back in msg.arg2; the handler ignores messages
	 * carrying any other value.
	 */
	private int flag = 100;// 请求标识
	int Refresh = 0;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cowcoffeet);
		// On API 19 and later the root layout is padded at the top by the status bar height.
		if (Build.VERSION.SDK_INT >=19) {
			LinearLayout main_layout=(LinearLayout) findViewById(R.id.cowcoffeet_main);
			main_layout.setPadding(0, ConnUtil.getStatusHeight(this), 0, 0);
		}
		MyApplication.listlayout.add(this);
		// Must run before the listeners below, since it assigns listView, list_footer and the
		// footer views they use.
		initView();

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Forwarded so MyNextPullListView keeps its own pull-to-refresh scroll tracking.
				listView.onScrollStateChanged(view, scrollState);

				boolean bFoot = false;
				try {
					// The footer counts as reached only when its position equals the last visible
					// one; e.g. with 20 rows the footer sits at position 20, and a load starts
					// when position 20 is the last one shown.
					int position = view.getPositionForView(list_footer);
					int lastpostion = view.getLastVisiblePosition();
					if (position == lastpostion) {
						bFoot = true;
					}
				} catch (Exception e) {

					// 滚回头部时变成false
					bFoot = false;
				}

				// The text check keeps a second request from firing while the footer still shows
				// the loading text, provided R.string.loading contains it; sum stops requests once
				// every row is loaded.
				if (bFoot && !list_foot_more.getText().toString().contains("加载中") && clist.size() < sum) {
					list_foot_more.setText(R.string.loading);
					list_foot_progress.setVisibility(View.VISIBLE);
					String userid = UserInfoManager.getInstance(mSelf)
							.getUserid();
					String pushindex = MainManager.getInstance(mSelf).getPushindex();
					page += 1;
					ConnUtil.getInfoList(userid, pushindex, "", page, flag,messageHandler);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
				listView.onScroll(view, firstVisibleItem, visibleItemCount,
						totalItemCount);
			}
		});
		listView.setonRefreshListener(new MyNextPullListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				
				// Restarting at page 1 makes the handler clear clist when the reply arrives, so
				// old rows stay visible until then.
				page = 1;
				// The handler removes the footer when the server answers with status 0, so it is
				// added back before loading again.
				if (listView.getFooterViewsCount() == 0) {
					listView.addFooterView(list_footer);
				}

				list_foot_more.setText(R.string.loading);
				list_foot_progress.setVisibility(View.VISIBLE);
				String userid = UserInfoManager.getInstance(mSelf).getUserid();
				String pushindex = MainManager.getInstance(mSelf).getPushindex();
				ConnUtil.getInfoList(userid,pushindex, "", page, flag,messageHandler);
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				CowCoffeet item = null;

				// The tapped row may be the TextView itself or a layout whose cowcoffeet_title
				// child holds the item tag; header and footer rows get a negative id and are
				// skipped.
				if (view instanceof TextView) {
					item = (CowCoffeet) view.getTag();

				} else {
					TextView tv = (TextView) view.findViewById(R.id.cowcoffeet_title);
					if (id >= 0) {
						item = (CowCoffeet) tv.getTag();

					}
				}

				if (item != null) {
					Intent intent = new Intent(CowCoffeetActivity.this,CowCoffeetItemActivity.class);
					intent.putExtra("id", item.getId());
					intent.putExtra("good", item.getGood());
					intent.putExtra("comment", item.getComment());
					intent.putExtra("collsize", item.getStar());
					intent.putExtra("url", item.getUrl());
					intent.putExtra("bStar", item.getbStar());
					intent.putExtra("item", item);
					// Request code 100 makes onActivityResult match the returned counts to a row
					// by id.
					startActivityForResult(intent, 100);
				}
			}
		});
		settingn_etwork.setOnClickListener(new onAllClickListener());
	}

	/**
	 * 网络设置按钮点击处理
	 */
	class onAllClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {

			switch (v.getId()) {

			case R.id.Network_settings:
				// Above API 13 the general settings screen opens, otherwise the wireless settings
				// screen.
				if (android.os.Build.VERSION.SDK_INT > 13) {
					startActivity(new Intent(android.provider.Settings.ACTION_SETTINGS));
				} else {
					startActivity(new Intent(
							android.provider.Settings.ACTION_WIRELESS_SETTINGS));
				}

				break;

			}
		}

	}
    
    @Override  
    protected void onResume() {  
        super.onResume();  
        // Paired with MobclickAgent.onPause below to track the analytics session.
        MobclickAgent.onResume(mSelf);
    }  
    @Override
    public void onPause() {
    	super.onPause();
    	
    	MobclickAgent.onPause(mSelf);
	}
	public void initView() {
		mSelf = this;
		// Binding the handler to the main looper makes handleMessage run on the UI thread, where
		// it may touch the views.
		Looper looper = Looper.getMainLooper();
		messageHandler = new MessageHandler(looper);
		
		settingn_etwork = (LinearLayout) findViewById(R.id.Network_settings);
		settingn_network_layout=(LinearLayout) findViewById(R.id.Network_settings_layout);
		collect = (LinearLayout) findViewById(R.id.cowcoffeet_collect);
		explore = (LinearLayout) findViewById(R.id.cowcoffeet_explore);
		collect.setOnClickListener(this);
		explore.setOnClickListener(this);
		listView = (MyNextPullListView) findViewById(R.id.cowcoffeet_listview);

		list_footer = getLayoutInflater().inflate(R.layout.list_footer, null);
		list_foot_more = (TextView) list_footer.findViewById(R.id.list_foot_more);
		list_foot_progress = (ProgressBar) list_footer.findViewById(R.id.list_foot_progress);

		clist = new ArrayList<CowCoffeet>();
		adapter = new CowCoffeetAdapter(mSelf, clist, "");
		// The footer is added before setAdapter, as older list views require.
		listView.addFooterView(list_footer);
		listView.setAdapter(adapter);
		String userid = UserInfoManager.getInstance(mSelf).getUserid();
		String pushindex = MainManager.getInstance(mSelf).getPushindex();
		// First load, with page still 1.
		ConnUtil.getInfoList(userid, pushindex, "", page, flag,messageHandler);
		
	}
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 100 && resultCode == RESULT_OK) {
			// The loop does not stop at the first match, so every row with the returned id gets
			// the new counts; the comment count is read from the "commentnum" extra.
			for (int i = 0; i < clist.size(); i++) {
				if (clist.get(i).getId()
						.equals(data.getStringExtra("id"))) {
					clist.get(i).setGood(data.getIntExtra("good", 0));
					clist.get(i).setComment(data.getIntExtra("commentnum", 0));
					if (data.getIntExtra("bStar", 0) == 1) {
						clist.get(i).setbStar(1);
						clist.get(i).setStar(data.getIntExtra("collsize", 0));
					} else {
						clist.get(i).setbStar(0);
						clist.get(i).setStar(data.getIntExtra("collsize", 0));
					}
				}
			}
			adapter.notifyDataSetChanged();
		}
		if (requestCode == 200 && resultCode == RESULT_OK) {
			// A position of -1 means nothing changed; any other value indexes straight into clist.
			if (data.getIntExtra("position", -1) != -1) {
				clist.get(data.getIntExtra("position", 0)).setComment(
						data.getIntExtra("num", 0));
				adapter.notifyDataSetChanged();
			}

		}
		if (requestCode == 300 && resultCode == RESULT_OK) {
			// The map is keyed by item id; rows whose id is absent from it are left unchanged.
			HashMap<String, CowCoffeet> selctupdate = (HashMap<String, CowCoffeet>) data.getSerializableExtra("selctupdate");
			for (int i = 0; i < clist.size(); i++) {
				if (selctupdate.get(clist.get(i).getId()) != null) {
					clist.get(i).setGood(selctupdate.get(clist.get(i).getId()).getGood());
					clist.get(i)
							.setComment(selctupdate.get(clist.get(i).getId()).getComment());
					if (selctupdate.get(clist.get(i).getId()).getbStar() == 1) {
						clist.get(i).setbStar(1);
						clist.get(i).setStar(selctupdate.get(clist.get(i).getId()).getStar());
					} else {
						clist.get(i).setbStar(0);
						clist.get(i).setStar(selctupdate.get(clist.get(i).getId()).getStar());
					}
				}
			}
			adapter.notifyDataSetChanged();
		}
		if (requestCode == 400 && resultCode == RESULT_OK) {
			// Code 400 comes from the login screen opened by the binding dialog, so the binding
			// check runs again after a login.
			getBindingPhone();
		}

	}
	// 未绑定手机号时弹出绑定手机号码的对话框
	public void getBindingPhone() {
		// The dialog appears only when getLoginType is true and the stored bound phone is empty.
		if (ConnUtil.getLoginType(this)) {
			if (UserInfoManager.getInstance(mSelf).getBindPhone().equals("")) {
				BindingPhoneDialog bind = new BindingPhoneDialog(this) {
					@Override
					public void anewLogin() {
						super.anewLogin();
						// 清空用户信息，跳转到登录页面
						SharedPreferences shared = getSharedPreferences("login",
								Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = shared.edit();
						editor.clear();
						editor.putString("logintype", "blqp");
						editor.putBoolean("bLogin", false);
						editor.commit();

						UserInfoManager.getInstance(mSelf).setDefaultAddressId("");
						UserInfoManager.getInstance(mSelf)
								.setDefaultAddressObj(null);
						setResult(RESULT_OK);
						// 清空用户的活动信息
						Const.isActivity = 1;
						SharedPreferences mSharedPreferences = getSharedPreferences(
								"cattlepenmyapply", Context.MODE_PRIVATE);
						SharedPreferences.Editor editors = mSharedPreferences.edit();
						editors.clear();
						editors.commit();
						dismiss();
						Intent intent = new Intent(mSelf, LoginActivity.class);
						startActivityForResult(intent, 400);

					}

					@Override
					public void exitdialog() {
						// Leaving the dialog also finishes this activity.
						dismiss();
						finish();
						super.exitdialog();
					}

				};
				bind.show();
			}
		}

	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cowcoffeet_collect:
			// Collecting needs a login; otherwise the login screen opens without a result, so
			// nothing reloads here afterwards.
			if (UserInfoManager.getInstance(this).getbLogin()) {
				MobclickAgent.onEvent(mSelf,"news_collect");
				Intent intent = new Intent(this,CollectActivity.class);
				startActivityForResult(intent, 300);
			} else {
				Toast.makeText(this, "您未登录，请登录！", Toast.LENGTH_LONG)
						.show();
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
			}

			break;
		case R.id.cowcoffeet_explore:
			MobclickAgent.onEvent(mSelf,"news_search");
			Intent intent = new Intent(this, CowCoffeetSearchActivity.class);
			// Search shares code 300 with collect, so its returned map updates the rows the same
			// way.
			startActivityForResult(intent, 300);
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns false without calling super, so the activity's default key handling, including
		// back, does not run here.
		return false;
	}

	/**
	 * 处理网络请求消息的handler
	 */
	class MessageHandler extends Handler {
		public MessageHandler(Looper looper) {
			super(looper);
		}

		@SuppressWarnings({ "unused" })
		public void handleMessage(Message msg) {
			if (msg.arg2 != flag) {
				return;
			}

			if (Refresh == 1) {
				Refresh = 0;
			}
			// Whatever the outcome, the refresh animation ends and the footer returns to its idle
			// text before the reply is examined.
			listView.onRefreshComplete();
			list_foot_progress.setVisibility(View.GONE);
			list_foot_more.setText(R.string.up_to_load);

			// arg1 of 1 carries the response body in obj; any other value is a failed request.
			if (msg.arg1 == 1) {
				try {

					JSONObject jsonObject = new JSONObject(msg.obj.toString());
					int status = jsonObject.getInt("status");
					// Status 0 removes the footer and stops; a pull-to-refresh adds it back.
					if (status == 0) {
						listView.removeFooterView(list_footer);
						Toast.makeText(CowCoffeetActivity.this,"网络连接失败，请重试！",Toast.LENGTH_LONG).show();
						return;
					} else {
						JSONObject json = jsonObject.getJSONObject("data");

						Log.e(TAG, "json:" + json);

						// optInt gives 0 when num is missing, which makes clist.size() >= sum true
						// and ends paging.
						sum=json.optInt("num");
						JSONArray sList = json.optJSONArray("info");
						// Page 1 replaces the list rather than appending to it, and scrolls back
						// to the top.
						if (page == 1) {
							clist.clear();
							listView.setSelection(0);
						}

						if (sList.length() != 0) {
							for (int i = 0; i < sList.length(); i++) {
								CowCoffeet ccobj = new CowCoffeet();
								JSONObject info = sList.optJSONObject(i);
								ccobj.setId(info.optString("id"));
								ccobj.setPic(info.optString("pic"));
								ccobj.setTitle(info.optString("title"));
								ccobj.setType(info.optString("type"));
								ccobj.setUrl(info.optString("url"));
								ccobj.setDate(info.optString("date"));
								ccobj.setIntro(info.optString("intro"));
								ccobj.setGood(info.optInt("good"));
								ccobj.setComment(info.optInt("comment"));
								ccobj.setStar(info.optInt("star"));
								ccobj.setbGood(info.optInt("bGood"));
								ccobj.setbStar(info.optInt("bStar"));
								ccobj.setTypeurl(info.optString("typeurl"));
								clist.add(ccobj);
							}
						}
						Log.e(TAG, "clist.size():" + clist.size());
						Log.e(TAG, "sum:" + sum);
						// Once every row is loaded the footer text is hidden; e.g. sum 45 with
						// pages of 15 ends paging after the third page.
						if (clist.size() >= sum) {
							list_foot_more.setText(getResources().getText(R.string.no_more) + "\n共计" + clist.size() + "条");
							list_foot_more.setVisibility(View.GONE);
						}

						adapter.notifyDataSetChanged();
					}

				} catch (JSONException e) {

					e.printStackTrace();
					// A parse failure rolls page back so the next scroll asks for the same page
					// again.
					if (page > 1) {
						page -= 1;
					}
				}

			} else {
				if (page > 1) {
					page -= 1;
				}
				Toast.makeText(mSelf, "网络连接失败，请重试！",
						Toast.LENGTH_LONG).show();
			}

		}

	}

	@Override
	public void Refresh(int networkSate) {
		
		// 1 means connected: show the list. Rows already shown are kept; only an empty list
		// (page is then 1) is requested again, so no page is appended twice.
		if(networkSate==1){
			settingn_network_layout.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			if (clist.size() == 0) {
				list_foot_more.setText(R.string.loading);
				list_foot_progress.setVisibility(View.VISIBLE);
				String userid = UserInfoManager.getInstance(mSelf).getUserid();
				String pushindex = MainManager.getInstance(mSelf).getPushindex();
				ConnUtil.getInfoList(userid,pushindex, "", page, flag,messageHandler);
			}
		}
		else{
			// Any other state hides the list and shows the layout whose button opens the system
			// settings.
			settingn_network_layout.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		}
		
		
	}
	

}
