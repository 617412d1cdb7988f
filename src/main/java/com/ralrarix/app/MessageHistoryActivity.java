/*
 * Shows a user's message history as swipeable pages, one page per message group returned by the
 * server. onCreate binds a handler to the main looper, and initView finds the views and starts the
 * history request. MessageHandler parses the reply into msglist and builds the adapter that the
 * pager and indicator use. The group tabs and the delete toggle act only once that adapter exists.
 * The delete toggle and onDestroy both work on the fragments registered in
 * ObjectUtils.messageFragment.
 */
package com.ralrarix.app;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrarix.app.adapter.MessageFragmentAdapter;
import com.ralrarix.app.bean.MessageBan;
import com.ralrarix.app.dao.manage.MainManager;
import com.ralrarix.app.dao.manage.UserInfoManager;
import com.ralrarix.app.fragment.MessageFragment;
import com.ralrarix.app.util.ConnUtil;
import com.ralrarix.app.util.ObjectUtils;
import com.ralrarix.app.view.UnderlinePageIndicator;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 历史消息
 * 
 */
public class MessageHistoryActivity extends FragmentActivity {
	private ImageView back;
	private TextView delete;// 删除
	private LinearLayout message_history, loading_layout,
			settingn_network_layout;
	private LinearLayout sales_promotion_layout, cowbig_layout, deal_layout,
			cow_hurdle_layout, logistics_layout, system_layout;// 消息的类型
	private UnderlinePageIndicator indicator;// indicator的滑动
	private ViewPager pager;
	private MessageFragmentAdapter adapter;// 适配器

	/**
	 * Each inner list holds the messages of one server entry, and its position becomes the pager
	 * page, so server order decides which tab shows which group.
	 */
	private ArrayList<ArrayList<MessageBan>> msglist;// 消息的集合
	/**
	 * The adapter and every registered fragment get this value, so they all follow the same mode.
	 */
	private int state = 0;// 删除标志 0 表示正常 1表示删除状态
	private MessageHandler messageHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ConnUtil.settitlebg(MessageHistoryActivity.this);
		setContentView(R.layout.activity_message_history);
		// Binding to the main looper makes handleMessage run on the UI thread, where it changes
		// view visibility and the pager.
		Looper looper = Looper.getMainLooper();
		messageHandler = new MessageHandler(looper);
		initView();
	}

	public void initView() {
		back = (ImageView) this.findViewById(R.id.title_back);
		delete = (TextView) this.findViewById(R.id.title_update);
		message_history = (LinearLayout) findViewById(R.id.message_history);
		loading_layout = (LinearLayout) findViewById(R.id.loading_layout);
		settingn_network_layout = (LinearLayout) findViewById(R.id.settingn_network_layout);
		sales_promotion_layout = (LinearLayout) findViewById(R.id.sales_promotion_layout);
		cowbig_layout = (LinearLayout) findViewById(R.id.cowbig_layout);
		deal_layout = (LinearLayout) findViewById(R.id.deal_layout);
		cow_hurdle_layout = (LinearLayout) findViewById(R.id.cow_hurdle_layout);
		logistics_layout = (LinearLayout) findViewById(R.id.logistics_layout);
		system_layout = (LinearLayout) findViewById(R.id.system_layout);
		msglist = new ArrayList<ArrayList<MessageBan>>();
		indicator = (UnderlinePageIndicator) findViewById(R.id.indicator);
		pager = (ViewPager) findViewById(R.id.pager);

		// Every clickable view gets its own listener instance, but all of them use the same switch
		// on the view id.
		back.setOnClickListener(new onAllClickListener());
		delete.setOnClickListener(new onAllClickListener());
		sales_promotion_layout.setOnClickListener(new onAllClickListener());
		cowbig_layout.setOnClickListener(new onAllClickListener());
		deal_layout.setOnClickListener(new onAllClickListener());
		cow_hurdle_layout.setOnClickListener(new onAllClickListener());
		logistics_layout.setOnClickListener(new onAllClickListener());
		system_layout.setOnClickListener(new onAllClickListener());

		indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
		// The final 100 is the value handleMessage expects in msg.arg2; replies carrying any other
		// value are ignored.
		ConnUtil.getHistoryMsg(
				UserInfoManager.getInstance(MessageHistoryActivity.this)
						.getUserid(), MainManager.getInstance(
						MessageHistoryActivity.this).getPushindex(),
				UserInfoManager.getInstance(MessageHistoryActivity.this)
						.getUserCode(), messageHandler, 100);
	}

	@Override
	protected void onDestroy() {
		// The map is shared, so it is cleared here to stop this screen's fragments from being
		// visited by a later screen's delete toggle.
		ObjectUtils.messageFragment.clear();
		super.onDestroy();
	}

	class onAllClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.title_back:
				MessageHistoryActivity.this.finish();
				break;
			// The adapter is created only after a successful parse, so before the reply arrives,
			// or after a failed one, a tab click only shows a toast. The index is a position in
			// msglist: tab 0 shows the first entry the server returned.
			case R.id.sales_promotion_layout:// 促销
				if (adapter != null) {
					indicator.setCurrentItem(0);
				} else {
					Toast.makeText(MessageHistoryActivity.this, "暂无促销信息!", Toast.LENGTH_LONG)
							.show();
				}

				break;
			case R.id.cowbig_layout:// 牛大
				if (adapter != null) {
					indicator.setCurrentItem(1);
				} else {
					Toast.makeText(MessageHistoryActivity.this, "暂无牛大信息!", Toast.LENGTH_LONG)
							.show();
				}
				break;
			case R.id.deal_layout:// 交易
				if (adapter != null) {
					indicator.setCurrentItem(2);
				} else {
					Toast.makeText(MessageHistoryActivity.this, "暂无交易信息!", Toast.LENGTH_LONG)
							.show();
				}
				break;
			case R.id.cow_hurdle_layout:// 牛栏
				if (adapter != null) {
					indicator.setCurrentItem(3);
				} else {
					Toast.makeText(MessageHistoryActivity.this, "暂无牛栏信息!", Toast.LENGTH_LONG)
							.show();
				}
				break;
			case R.id.logistics_layout:// 物流
				if (adapter != null) {
					indicator.setCurrentItem(4);
				} else {
					Toast.makeText(MessageHistoryActivity.this, "暂无物流信息!", Toast.LENGTH_LONG)
							.show();
				}
				break;
			case R.id.system_layout:// 系统
				if (adapter != null) {
					indicator.setCurrentItem(5);
				} else {
					Toast.makeText(MessageHistoryActivity.this, "暂无系统信息!", Toast.LENGTH_LONG)
							.show();
				}
				break;
			// This flips between normal and delete mode. Delete mode clears the background image
			// and shows a text label; normal mode restores the delete drawable with empty text.
			case R.id.title_update:
				if (adapter != null) {
					if (state == 0) {
						state = 1;
						delete.setBackgroundDrawable(null);
						delete.setText("取消");
					} else {
						state = 0;
						delete.setText("");
						delete.setBackgroundResource(R.drawable.message_detil_del);
					}
					adapter.setState(state);
					// Keys are looked up as the strings "0" up to size-1, and a missing key is
					// skipped. For example, if the map holds "0" and "2", size is 2, so only "0"
					// and "1" are looked up and "2" is not refreshed.
					for (int i = 0; i < ObjectUtils.messageFragment.size(); i++) {
						MessageFragment fr = ObjectUtils.messageFragment
								.get("" + i);
						if (fr != null) {
							fr.refresh(state);
						}
					}
				} else {
					Toast.makeText(MessageHistoryActivity.this, "暂无信息删除!", Toast.LENGTH_LONG)
							.show();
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
			// Only replies tagged 100 are handled; the loading view is hidden first for both
			// success and failure.
			if (msg.arg2 == 100) {
				loading_layout.setVisibility(View.GONE);
				// For any arg1 other than 1, only a toast is shown; the network layout is not
				// touched in that case.
				if (msg.arg1 == 1) {
					message_history.setVisibility(View.VISIBLE);
					settingn_network_layout.setVisibility(View.GONE);
					JSONObject jso;
					try {
						jso = new JSONObject(msg.obj.toString());
						// optInt returns 0 when "status" is absent, so a reply without it goes to
						// the error toast instead of throwing.
						int status = jso.optInt("status");
						if (status == 1) {
							JSONObject data = jso.getJSONObject("data");
							// Clearing first keeps a repeated reply from appending a second copy
							// of every group.
							msglist.clear();
							JSONArray list = data.getJSONArray("list");
							for (int i = 0; i < list.length(); i++) {
								JSONObject jsonobj = list.getJSONObject(i);
								JSONArray msg2 = jsonobj.getJSONArray("msg");
								ArrayList<MessageBan> msglists = new ArrayList<MessageBan>();
								for (int k = 0; k < msg2.length(); k++) {
									JSONObject jsonmsg = msg2.getJSONObject(k);
									MessageBan m = new MessageBan();
									m.setAutosid(jsonmsg.optString("autosid"));
									m.setId(jsonmsg.optString("id"));// 消息id
									m.setMemo(jsonmsg.optString("desc"));
									m.setTime(jsonmsg.optString("date"));
									// The type comes from the enclosing entry, not from the
									// message, so all messages in one group share it.
									m.setType(jsonobj.getInt("type"));
									msglists.add(m);
								}
								msglist.add(msglists);// 一个集合为一个listview的数据
							}
							// Passing the current state means a reply that arrives while delete
							// mode is on builds pages already in that mode.
							adapter = new MessageFragmentAdapter(
									getSupportFragmentManager(), msglist, state);
							pager.setAdapter(adapter);
							indicator.setViewPager(pager);
							indicator.setFades(false);
						} else {
							Toast.makeText(MessageHistoryActivity.this,
									R.string.connerror, Toast.LENGTH_LONG).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(MessageHistoryActivity.this,
								R.string.connerror, Toast.LENGTH_LONG).show();
					}

				} else {
					Toast.makeText(MessageHistoryActivity.this,
							R.string.connerror, Toast.LENGTH_LONG).show();
				}
			}
		};
	}
}
