/*
 * Shows a server-fetched list of brands or categories, sorted by pinyin initial with a letter side
 * bar for jumping, and hands the tapped item back to the caller as the activity result. onCreate
 * reads the intent extras, binds the views and listeners, then loadData sends one ConnUtil request
 * chosen by kind_type, tagged 100. MessageHandler receives the reply on the main thread, parses it
 * with Gson into the bean matching kind_type, and passes the list to updateDate, which rebuilds
 * sortList and the adapter. The fields hot and isFirst are shared by the tab clicks and
 * updateDate: an empty first result falls back once to the full list.
 */
package com.ralrarix.app;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.ralrarix.app.dao.manage.MainManager;
import com.ralrarix.app.dao.manage.UserInfoManager;
import com.ralrarix.app.gson.bean.Brand;
import com.ralrarix.app.gson.bean.FKind;
import com.ralrarix.app.gson.bean.Kind;
import com.ralrarix.app.gson.bean.SimpleBean;
import com.ralrarix.app.other.ProgressDialogs;
import com.ralrarix.app.sortlistview.CharacterParser;
import com.ralrarix.app.sortlistview.PinyinComparator;
import com.ralrarix.app.sortlistview.SideBar;
import com.ralrarix.app.sortlistview.SortAdapter;
import com.ralrarix.app.util.ConnUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ScreenCommendOrAllActivity extends SwipeBackActivity {
	private TextView all, back, none, commend;
	private ListView listview;
	private String kindid;
	private Kind kind;
	private FKind fKind;
	private Brand brand;
	/**
	 * Sent with every request and handed to SortAdapter; set by the two tabs and by the
	 * empty-result fallback in updateDate.
	 */
	private int hot = 1;// 1 推荐 0 全部
	private SortAdapter adapter;
	/** 汉字转换成拼音的类 */
	private CharacterParser characterParser;

	/**
	 * Rebuilt from scratch on each non-empty load by filledData, so earlier data never lingers.
	 */
	private List<SimpleBean> sortList;

	/** 根据拼音来排列ListView里面的数据类 */
	private PinyinComparator pinyinComparator;

	private MessageHandler messageHandler;

	private SideBar sideBar;
	private TextView dialog;

	/**
	 * Picks the request and the Gson bean: 0 uses getAutoPartsBrand with FKind, 1 getCarBrand with
	 * Brand, and 2 getKindInfo with Kind. It defaults to 0 when the extra is missing.
	 */
	private int kind_type;
	private int type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ConnUtil.settitlebg(this);
		setContentView(R.layout.activity_screen_commend_or_all);

		initView();
		initListener();
		loadData();
	}

	private void initView() {

		kindid = getIntent().getStringExtra("kindid");
		// Defaults to 1 and is passed unchanged to whichever request loadData sends.
		type = getIntent().getIntExtra("type", 1);
		kind_type = getIntent().getIntExtra("kind_type", 0);

		// Bound to the main looper so updateDate and all view changes run on the UI thread.
		this.messageHandler = new MessageHandler(Looper.getMainLooper());
		characterParser = CharacterParser.getInstance();

		pinyinComparator = new PinyinComparator();
		all = (TextView) findViewById(R.id.safh_all);
		back = (TextView) findViewById(R.id.safh_back);
		none = (TextView) findViewById(R.id.safh_none);
		commend = (TextView) findViewById(R.id.safh_comment);
		sideBar = (SideBar) findViewById(R.id.sidrbar);
		dialog = (TextView) findViewById(R.id.dialog);
		listview = (ListView) findViewById(R.id.safh_listview);

		sideBar.setTextView(dialog);

		// The value 2 labels both tabs as categories; any other value labels them as brands.
		if (kind_type == 2) {
			all.setText("全部品类");
			commend.setText("推荐品类");
		} else {
			all.setText("全部品牌");
			commend.setText("推荐品牌");
		}

	}

	public void initListener() {
		back.setOnClickListener(new MyClickListener());
		all.setOnClickListener(new MyClickListener());
		commend.setOnClickListener(new MyClickListener());

		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				// 数据尚未加载
				if (adapter == null) {
					return;
				}
				// Returns -1 when no item starts with the touched letter, and the list then stays
				// where it is.
				int position = adapter.getPositionForSection(s.charAt(0));
				if (position != -1) {
					listview.setSelection(position);
				}
			}
		});

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The item is the copy made in filledData, so it carries id, name and pic.
				SimpleBean sb = (SimpleBean) parent.getItemAtPosition(position);
				setIntentDate(sb);
			}
		});
	}

	// 设置返回数据
	public void setIntentDate(SimpleBean sb) {
		Intent intent = new Intent();
		intent.putExtra("id", sb.getId());
		intent.putExtra("name", sb.getName());
		intent.putExtra("pic", sb.getPic());
		// kind_type is echoed back so the caller can tell which kind of list the pick came from;
		// finish then returns to it.
		intent.putExtra("kind_type", kind_type);

		setResult(RESULT_OK, intent);
		finish();
	}

	public void loadData() {
		// Avoids stacking a second progress dialog when a tab is tapped while a load is still
		// running.
		if (!ProgressDialogs.isShow())
			ProgressDialogs.commonDialog(ScreenCommendOrAllActivity.this);
		String userid = UserInfoManager.getInstance(ScreenCommendOrAllActivity.this).getUserid();
		String pushindex = MainManager.getInstance(ScreenCommendOrAllActivity.this).getPushindex();
		
		// Every branch uses the same handler and tag 100, so one path in handleMessage serves all
		// three lists.
		if (kind_type == 0) {
			ConnUtil.getAutoPartsBrand(userid, pushindex, kindid, type, "", hot,
					messageHandler, 100);
		} else if (kind_type == 1) {
			ConnUtil.getCarBrand(userid, pushindex, kindid, type, hot,
					messageHandler, 100);
		} else if (kind_type == 2) {
			ConnUtil.getKindInfo(userid, pushindex, type, hot, messageHandler,
					100);
		}

	}

	public void updateDate(ArrayList<SimpleBean> list) {
		// A non-empty list replaces the adapter, built with the current hot value.
		if (list != null && list.size() > 0) {
			none.setVisibility(View.GONE);
			listview.setVisibility(View.VISIBLE);
			filledData(list);
			Collections.sort(sortList, pinyinComparator);
			adapter = new SortAdapter(ScreenCommendOrAllActivity.this, sortList,hot);
			listview.setAdapter(adapter);
		} else {
			// Example: the screen opens with hot=1 and the server returns an empty list. isFirst
			// is true, so hot becomes 0, the all tab is highlighted and the full list is
			// requested. If that list is also empty, isFirst is now false and the none view is
			// shown.
			if (isFirst) {
				isFirst = false;
				hot = 0;
				loadData();
				all.setTextColor(getResources().getColor(R.color.main_color));
				all.setBackgroundColor(getResources().getColor(
						R.color.main_back_item_check));
				commend.setTextColor(getResources().getColor(
						R.color.main_color_item_font));
				commend.setBackgroundColor(getResources().getColor(
						R.color.main_back_item_unchecked));
			} else {
				none.setVisibility(View.VISIBLE);
				listview.setVisibility(View.GONE);
			}

		}
	}

	/**
	 * 为ListView填充数据
	 */
	@SuppressLint("DefaultLocale")
	private void filledData(List<SimpleBean> list) {
		// The server objects are copied rather than reused, so that only id, name, pic and the
		// sort letter reach the adapter.
		sortList = new ArrayList<SimpleBean>();

		for (int i = 0; i < list.size(); i++) {
			SimpleBean sortModel = new SimpleBean();
			sortModel.setId(list.get(i).getId());
			sortModel.setName(list.get(i).getName());
			sortModel.setPic(list.get(i).getPic());
			// 汉字转换成拼音
			String pinyin = characterParser.getSelling(list.get(i).getName());
			// Only the first pinyin character counts. A pinyin starting with "b" files the item
			// under "B", while one starting with "3" or a symbol fails the regex and goes under
			// "#".
			String sortString = pinyin.substring(0, 1).toUpperCase();

			// 正则表达式，判断首字母是否是英文字母
			if (sortString.matches("[A-Z]")) {
				sortModel.setSortLetters(sortString.toUpperCase());
			} else {
				sortModel.setSortLetters("#");
			}

			sortList.add(sortModel);
		}
	}

	class MyClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			int viewId = v.getId();
			switch (viewId) {
			case R.id.safh_back:
				finish();
				break;
			case R.id.safh_all:
				// Clearing isFirst keeps an empty result from overriding the user's explicit tab
				// choice.
				isFirst = false;
				hot = 0;
				loadData();

				all.setTextColor(getResources().getColor(R.color.main_color));
				all.setBackgroundColor(getResources().getColor(
						R.color.main_back_item_check));
				commend.setTextColor(getResources().getColor(
						R.color.main_color_item_font));
				commend.setBackgroundColor(getResources().getColor(
						R.color.main_back_item_unchecked));

				break;
			case R.id.safh_comment:
				isFirst = false;
				hot = 1;
				loadData();

				all.setTextColor(getResources()
						.getColor(R.color.main_color_item_font));
				all.setBackgroundColor(getResources().getColor(
						R.color.main_back_item_unchecked));
				commend.setTextColor(getResources().getColor(
						R.color.main_color));
				commend.setBackgroundColor(getResources().getColor(
						R.color.main_back_item_check));

				break;

			default:
				break;
			}
		}

	}

	/**
	 * True until the first fallback or any tab click, so the fallback can run at most once.
	 */
	private boolean isFirst = true;

	class MessageHandler extends Handler {

		public MessageHandler(Looper mainLooper) {
			super(mainLooper);
		}

		@Override
		public void handleMessage(Message msg) {
			// Replies with any other tag are ignored.
			if (msg.arg2 == 100) {
				// The dialog is closed before parsing, so it disappears whatever the outcome.
				if (ProgressDialogs.isShowings()) {
					ProgressDialogs.clones();
				}
				// Only arg1 == 1 carries a body in obj to parse; any other value shows the
				// maintenance toast.
				if (msg.arg1 == 1) {
					try {
						JSONObject jsonObject = new JSONObject(msg.obj
								.toString());
						int status = jsonObject.getInt("status");

						// A status of 0 shows the maintenance toast and leaves the current list
						// untouched.
						if (status == 0) {
							Toast.makeText(ScreenCommendOrAllActivity.this,
									R.string.server_maintenance, Toast.LENGTH_LONG).show();
						} else {

							JSONObject json = jsonObject.getJSONObject("data");
							Log.e("", "data:" + json);
							Gson gson = new Gson();
							// Any Gson or getter failure while building the list is caught here
							// and shown as a short toast.
							try {
								if (!TextUtils.isEmpty(json.toString()))

									if (kind_type == 0) {
										fKind = gson.fromJson(json.toString(),
												FKind.class);
										updateDate(fKind.getFkind());
									} else if (kind_type == 1) {
										brand = gson.fromJson(json.toString(),
												Brand.class);
										updateDate(brand.getBrand());
									} else if (kind_type == 2) {
										kind = gson.fromJson(json.toString(),
												Kind.class);
										updateDate(kind.getKind());
									}
							} catch (Exception e) {
								if (ScreenCommendOrAllActivity.this != null) {
									Toast.makeText(
											ScreenCommendOrAllActivity.this,
											"服务器数据维护中！", Toast.LENGTH_SHORT)
											.show();
								}
							}
						}

					} catch (JSONException e) {
						// Reached when obj is not JSON or lacks "status" or "data".
						e.printStackTrace();
						Toast.makeText(ScreenCommendOrAllActivity.this,
								R.string.server_maintenance, Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(ScreenCommendOrAllActivity.this,
							R.string.server_maintenance, Toast.LENGTH_LONG).show();
				}
			}
		}

	}
}
