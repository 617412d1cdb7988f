/*
 * Runs a search screen. On creation it requests hot words, with replies tagged 100, and fills the
 * hot list. While the user types outside cattle-pen mode, it requests keyword counts, tagged 200,
 * which show or hide two result rows. A search starts from the keyboard action, a hot or history
 * item, or a count row, and each of these paths calls intentActivity. That method may add the key
 * to a five-entry history kept in SharedPreferences, then opens a list screen or returns the key
 * as the result. The history is reloaded from preferences on each resume.
 */
package com.ralrarix.app;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrarix.app.adapter.PartsTypeAdapter;
import com.ralrarix.app.dao.manage.MainManager;
import com.ralrarix.app.dao.manage.UserInfoManager;
import com.ralrarix.app.other.ProgressDialogs;
import com.ralrarix.app.util.ConnUtil;
import com.ralrarix.app.view.ContainsEmojiEditText;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.utils.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索界面
 */

public class SearchActivity extends TitleActivity {
	private Context mSelf;
	private MessageHandler messageHandler;
	private ContainsEmojiEditText search_edit;
	private TextView cancel, clean;
	private ListView hot_list, history_list;
	private LinearLayout history_layout;
	private LinearLayout root_layout, result_layout;
	private PartsTypeAdapter adapter, history_apapter;
	private boolean isCattlePen;// 是否为牛牛列表搜索
	private final String TAG = "SearchActivity";
	private boolean ismain;// 判断是否是从主界面点击过来搜索
	/**
	 * Either 1 or 2, sent to GoodsListActivity; a count row sets it, a keyboard search may infer
	 * it from the counts, and otherwise the previous value is kept.
	 */
	private int search_type = 1;
	private LinearLayout layout1, layout2;
	private TextView count1, count2;
	private View line;
	/**
	 * Tag for the hot-word request; a reply is parsed as hot words only when its arg2 equals this
	 * value.
	 */
	private int flag = 100;
	private ArrayList<String> parts = new ArrayList<String>();
	/**
	 * Search history, oldest first, at most five entries; setlist mirrors it into the "history"
	 * preferences and loadArray reads it back.
	 */
	private ArrayList<String> m_hislist;
	/**
	 * Counts from the most recent accepted count reply; both are zero until a reply arrives, and
	 * they keep their last values afterwards.
	 */
	private int accidentNum, fullNum;
	private MessageHandler countHandler;// 最近一次数量请求使用的回调

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_activity);
		// initView must run first because it sets mSelf and messageHandler, which the hot-word
		// request below uses.
		initView();
		initListener();
		ConnUtil.getHotWord(
				UserInfoManager.getInstance(mSelf).getUserid(),
				MainManager.getInstance(this).getPushindex(), 1, flag,
				messageHandler);
	}

	/**
	 * One class serves both request kinds, which are told apart by msg.arg2; an arg1 of 1 is
	 * treated as a delivered reply, and any other value shows the connection-failure toast.
	 */
	class MessageHandler extends Handler {

		public MessageHandler(Looper looper) {
			super(looper);

		}

		@Override
		public void handleMessage(Message msg) {
			// Any handler instance accepts the hot-word reply, and a progress dialog that is
			// showing is closed before parsing.
			if (msg.arg2 == flag) {
				if (ProgressDialogs.isShowings()) {
					ProgressDialogs.clones();
				}
				if (msg.arg1 == 1) {
					JSONObject jsonObject;
					try {
						jsonObject = new JSONObject(msg.obj.toString());
						// 判断接口返回状态
						int status = jsonObject.getInt("status");
						Log.e(TAG, "status:" + status);
						if (status == 0) {
							Toast.makeText(mSelf, R.string.connect_fail, Toast.LENGTH_LONG)
									.show();
						} else {
							JSONObject json = jsonObject.getJSONObject("data");
							Log.e(TAG, "json:" + json);
							JSONArray sList = json.optJSONArray("hot");
							// A missing or empty hot array keeps the previous words, while a
							// non-empty one replaces them all.
							if (sList != null && sList.length() != 0) {
								parts.clear();
								for (int i = 0; i < sList.length(); i++) {
									JSONObject item = sList.optJSONObject(i);
									parts.add(item.optString("name"));
								}
							}
							adapter.notifyDataSetChanged();
						}

					} catch (JSONException e) {
						e.printStackTrace();

					}

				} else {
					Toast.makeText(mSelf, R.string.connect_fail, Toast.LENGTH_LONG).show();
				}
			}
			// Each edit creates a new countHandler, so this identity check drops replies to any
			// request older than the latest one.
			if (msg.arg2 == 200 && this == countHandler) {
				if (msg.arg1 == 1) {
					JSONObject jsonObject;
					try {
						jsonObject = new JSONObject(msg.obj.toString());
						// 判断接口返回状态
						int status = jsonObject.getInt("status");
						Log.e(TAG, "status:" + status);
						if (status == 0) {
							Toast.makeText(mSelf, R.string.connect_fail, Toast.LENGTH_LONG)
									.show();
						} else {
							JSONObject json = jsonObject.getJSONObject("data");
							Log.e(TAG, "200 json:" + json);
							accidentNum = json.optInt("accidentNum");
							fullNum = json.optInt("fullNum");
							result_layout.setVisibility(View.VISIBLE);
							// Example: accidentNum 2 and fullNum 0 hide the default layout, show
							// layout1 with an underlined 2, and hide the divider and layout2; 0
							// and 0 keep the default layout visible.
							if(accidentNum<=0&&fullNum <= 0){
								root_layout.setVisibility(View.VISIBLE);
							}else{
								root_layout.setVisibility(View.GONE);
							}
							if (accidentNum > 0) {
								layout1.setVisibility(View.VISIBLE);
								count1.setText(Html.fromHtml("<u>" + accidentNum
										+ "</u>"));
							} else {
								layout1.setVisibility(View.GONE);
							}

							if (accidentNum > 0 && fullNum > 0) {
								line.setVisibility(View.VISIBLE);
							} else {
								line.setVisibility(View.GONE);
							}
							if (fullNum > 0) {
								layout2.setVisibility(View.VISIBLE);
								count2.setText(Html.fromHtml("<u>" + fullNum
										+ "</u>"));
							} else {
								layout2.setVisibility(View.GONE);
							}
							// A reply can land after the box was cleared, so this reapplies the
							// empty-text state set by afterTextChanged instead of leaving results
							// showing.
							if(TextUtils.isEmpty(search_edit.getText().toString()
									.trim())){//当搜索内容为空时隐藏全部及部分包赔部分
							    result_layout.setVisibility(View.GONE);
		                        root_layout.setVisibility(View.VISIBLE);
							}
						}

					} catch (JSONException e) {
						e.printStackTrace();

					}

				} else {
					Toast.makeText(mSelf, R.string.connect_fail, Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	/**
	 * Reads the isCattlePen and ismain extras, which decide whether counts are requested and where
	 * intentActivity goes; the history adapter is built in onResume, not here.
	 */
	public void initView() {
		mSelf = this;
		messageHandler = new MessageHandler(Looper.getMainLooper());
		isCattlePen = getIntent().getBooleanExtra("isCattlePen", false);
		ismain = getIntent().getBooleanExtra("ismain", false);
		cancel = (TextView) findViewById(R.id.cancel);
		clean = (TextView) findViewById(R.id.clean);
		history_layout = (LinearLayout) findViewById(R.id.history_layout);
		search_edit = (ContainsEmojiEditText) findViewById(R.id.search_edit);
		hot_list = (ListView) findViewById(R.id.hot_list);
		adapter = new PartsTypeAdapter(SearchActivity.this, parts);
		hot_list.setAdapter(adapter);
		history_list = (ListView) findViewById(R.id.history_list);
		m_hislist = new ArrayList<String>();
		root_layout = (LinearLayout) findViewById(R.id.all_layout);
		result_layout = (LinearLayout) findViewById(R.id.result_layout);
		layout1 = (LinearLayout) findViewById(R.id.layout1);
		layout2 = (LinearLayout) findViewById(R.id.layout2);
		line = findViewById(R.id.line);
		count1 = (TextView) findViewById(R.id.count1);
		count2 = (TextView) findViewById(R.id.count2);
	}

	private void initListener() {
		search_edit
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						// The search action and action id 0 are handled alike, and the event is
						// consumed even when the text is blank.
						if (actionId == EditorInfo.IME_ACTION_SEARCH
								|| actionId == 0) {
							String temp = search_edit.getText().toString();
							if (TextUtils.isEmpty(temp.trim())) {//搜索内容为空时
								Toast.makeText(mSelf, "搜索内容不能为空",
										Toast.LENGTH_SHORT).show();
							} else {
								MobclickAgent.onEvent(SearchActivity.this,"search_confirm");
								// If only one count is positive the type follows it (accident only
								// gives 1, full only gives 2); if both or neither are positive,
								// the earlier search_type stays.
								if(!isCattlePen){
									if(accidentNum>0&&fullNum<=0){
										search_type = 1;
									}else if(accidentNum<=0&&fullNum>0){
										search_type = 2;
									}
								}
								intentActivity(temp.trim(),true);
							}
							return true;
						}
						return false;
					}
				});
		// Without this watcher no count request is sent, so in cattle-pen mode accidentNum and
		// fullNum stay zero.
		if (!isCattlePen) {
			/*
			 * 搜索内容更改事件
			 */
			search_edit.addTextChangedListener(textWatcher);
		}
		/*
		 * 热门搜索点击事件
		 */
		hot_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String parts = (String) parent.getItemAtPosition(position);
				Map<String, String> map=new HashMap<String, String>();
				// The analytics map uses the one-based position as both key and value, so the
				// third item sends {"3":"3"}.
				map.put(String.valueOf(position+1), String.valueOf(position+1));
				MobclickAgent.onEventValue(SearchActivity.this, "search_hot", map, 0);
				intentActivity(parts,true);
			}
		});

		history_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// History picks pass false, so the stored history is neither reordered nor
				// rewritten.
				intentActivity(m_hislist.get(position),false);
			}
		});
		/*
		 * 按钮点击事件
		 */
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
					finish();
			}
		});
		/*
		 * 按钮点击事件
		 */
		clean.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Clears the whole "history" file, size and entries alike, then empties the
				// in-memory list so both stay in step.
				SharedPreferences shared = getSharedPreferences("history",
						Context.MODE_PRIVATE);
				SharedPreferences.Editor edit = shared.edit();
				edit.clear();
				edit.commit();
				m_hislist.clear();
				history_apapter.notifyDataSetChanged();
				Toast.makeText(mSelf, "历史记录已清空", Toast.LENGTH_LONG).show();
			}
		});
		/*
		 * 按钮点击事件
		 */
		layout1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Tapping a count row sets the type directly, which overrides the inference done
				// on a keyboard search.
				search_type = 1;
				intentActivity(search_edit.getText().toString().trim(),true);
			}
		});
		/*
		 * 按钮点击事件
		 */
		layout2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				search_type = 2;
				intentActivity(search_edit.getText().toString().trim(),true);
			}
		});
	}

	/**
	 * 搜索内容更改事件回调
	 */
	private TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {}// 文本变化之前

		@Override
		public void afterTextChanged(Editable s) {// 改变之后
			String temp = search_edit.getText().toString();
			if (TextUtils.isEmpty(temp.trim())) {
				root_layout.setVisibility(View.VISIBLE);
				result_layout.setVisibility(View.GONE);
			}else{
				// One count request is sent per edit, all tagged 200, and only the reply to the
				// latest request redraws the rows.
				countHandler = new MessageHandler(Looper.getMainLooper());
				// The untrimmed text is sent here, while every search path passes trimmed or
				// picked text to intentActivity.
				ConnUtil.getAutoPartsNum(
						UserInfoManager.getInstance(mSelf).getUserid(),
						MainManager.getInstance(mSelf).getPushindex(),
						search_edit.getText().toString(), 200, countHandler);
			}
		}
	};

	/**
	 * 按来源跳转到对应列表，或将搜索关键字返回给上一界面
	 */
	public void intentActivity(String key,boolean isSave) {
		// Saving happens before finish(); setlist needs history_apapter, which onResume has
		// already created by the time any click can arrive.
		if(isSave){
			setlist(key);
		}
		if (isCattlePen) {
			Intent intent1 = new Intent(SearchActivity.this, CattlePenListActivity.class);
			intent1.putExtra("search_key", key);
			startActivity(intent1);
			finish();
		} else {
			// From the main screen, the key and search_type go to GoodsListActivity with type 0;
			// otherwise the key is handed back to the caller with RESULT_OK.
			if (ismain) {
				Intent intent2 = new Intent(SearchActivity.this, GoodsListActivity.class);
				intent2.putExtra("search_key", key);
				intent2.putExtra("type", 0);
				intent2.putExtra("search_type", search_type);
				startActivity(intent2);
				finish();
			} else {
				Intent intent1 = new Intent();
				intent1.putExtra("search_key", key);
				setResult(RESULT_OK, intent1);
				finish();
			}
		}

	}
	@Override
	protected void onResume() {
		super.onResume();
		// Reloading before the adapter is built lets the new adapter wrap the fresh list, and it
		// also resets the visibility of history_layout.
		loadArray();
		history_apapter = new PartsTypeAdapter(SearchActivity.this,
				m_hislist);
		history_list.setAdapter(history_apapter);
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * 添加数据到历史记录
	 */
	public void setlist(String key) {
		// 添加到listview
		for (int i = 0; i < m_hislist.size(); i++) {
			// A key that is already present stays in place and nothing is saved, so the list never
			// holds duplicates.
			if (m_hislist.get(i).equals(key)) {
				return;
			}
		}
		// Caps the list at five by dropping the oldest entry: with a to e stored, adding f leaves
		// b to f.
		if (m_hislist.size() >= 5) {
			m_hislist.remove(0);
			m_hislist.add(key);
		} else {
			m_hislist.add(key);
		}
		history_apapter.notifyDataSetChanged();
		SharedPreferences shared = getSharedPreferences("history",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = shared.edit();
		// Stored as a size plus keys Status_0 to Status_(size-1), the exact layout loadArray reads
		// back.
		edit.putInt("orderList_size", m_hislist.size());
		/* 保存List */
		for (int u = 0; u < m_hislist.size(); u++) {
			edit.remove("Status_" + u);
			edit.putString("Status_" + u, m_hislist.get(u).toString());
		}
		edit.commit(); // 提交数据存储
	}

	/**
	 * 读取搜索记录，并显示出来
	 */
	public void loadArray() {
		// 从配置文件中读取搜索历史
		SharedPreferences shareds = getSharedPreferences("history",
				Context.MODE_PRIVATE);
		// Cleared first so that each resume does not append the stored entries a second time.
		m_hislist.clear();
		int size = shareds.getInt("orderList_size", 0);
		for (int i = 0; i < size; i++) {
			String value = shareds.getString("Status_" + i, null);
			m_hislist.add(value);
		}
		if (m_hislist.size() > 0) {
			history_layout.setVisibility(View.VISIBLE);
		} else {
			history_layout.setVisibility(View.GONE);
		}
	}
}
