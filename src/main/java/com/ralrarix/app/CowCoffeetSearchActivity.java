/*
 * Runs a search screen that shows server-supplied hot words and a history of recent search keys
 * kept in the "cowcoffeethistory" preferences. Typing a key, tapping a hot word or tapping a
 * history entry opens CowCoffeetSearchDetilsActivity with request code 100. Each launch carries
 * the key and the selctupdate map, and a returned map replaces the local one. Hot words come from
 * ConnUtil.getHotWord, which receives flag and messageHandler; the handler runs on the main looper
 * and refills parts from the JSON reply. On cancel or back, the map goes back to the caller as the
 * result if it holds any entries.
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
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrarix.app.adapter.PartsTypeAdapter;
import com.ralrarix.app.bean.CowCoffeet;
import com.ralrarix.app.dao.manage.MainManager;
import com.ralrarix.app.dao.manage.UserInfoManager;
import com.ralrarix.app.other.ProgressDialogs;
import com.ralrarix.app.util.ConnUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CowCoffeetSearchActivity extends TitleActivity {

	private EditText search_edit;
	private ListView hot_list;
	private ListView history_list;
	private TextView cancel;
	private TextView clean;
	private Context mSelf;
	private final String TAG = "SearchActivity";
	private PartsTypeAdapter adapter;
	private PartsTypeAdapter history_apapter;
	private LinearLayout history_layout;
	private MessageHandler messageHandler;
	/**
	 * Tag sent with the hot-word request; handleMessage ignores every message whose arg2 differs
	 * from it.
	 */
	private int flag = 100;
	/**
	 * Backing list of the hot-word adapter created in onCreate; the handler clears and refills
	 * this same object so that notifyDataSetChanged shows the new words.
	 */
	private ArrayList<String> parts = new ArrayList<String>();
	/**
	 * Created once in initView; loadArray and the clean button clear and refill it in place, so
	 * history_apapter keeps pointing at the live list.
	 */
	private ArrayList<String> m_hislist;
	/**
	 * Changed items keyed by id; it is handed to each details screen and replaced by the map that
	 * screen returns.
	 */
	private HashMap<String, CowCoffeet> selctupdate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cowcoffeetsearch_share);
		// initView must run before the listeners and the request below, because it creates mSelf,
		// m_hislist and messageHandler.
		initView();
		selctupdate = new HashMap<String, CowCoffeet>();
		adapter = new PartsTypeAdapter(CowCoffeetSearchActivity.this, parts);
		hot_list.setAdapter(adapter);

		search_edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// IME_NULL is what the Enter key reports and IME_ACTION_SEARCH is the keyboard's
				// search button; any other action returns false so default handling continues.
				if (actionId == EditorInfo.IME_NULL || actionId == EditorInfo.IME_ACTION_SEARCH) {

					// The typed key is stored in the history before launching, even when it is
					// empty.
					setlist(search_edit.getText().toString());
					Intent intent = new Intent(CowCoffeetSearchActivity.this, CowCoffeetSearchDetilsActivity.class);
					intent.putExtra("search_key", search_edit.getText().toString());
					intent.putExtra("selctupdate", selctupdate);
					startActivityForResult(intent, 100);
					return true;
				} else {
					return false;
				}
			}
		});

		hot_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				String parts = (String) arg0.getItemAtPosition(position);
				setlist(parts);
				Intent intent = new Intent(CowCoffeetSearchActivity.this, CowCoffeetSearchDetilsActivity.class);
				intent.putExtra("search_key", parts);
				intent.putExtra("selctupdate", selctupdate);
				startActivityForResult(intent, 100);
			}
		});

		history_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				Intent intent = new Intent(CowCoffeetSearchActivity.this, CowCoffeetSearchDetilsActivity.class);
				// A history key comes from m_hislist, so setlist is not called for it.
				intent.putExtra("search_key", m_hislist.get(position));
				intent.putExtra("selctupdate", selctupdate);
				startActivityForResult(intent, 100);
			}
		});

		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// With no changed items no result is set, so the caller gets the default
				// RESULT_CANCELED.
				if (selctupdate.size() != 0) {
					Intent intent = new Intent();
					intent.putExtra("selctupdate", selctupdate);
					setResult(RESULT_OK, intent);
				}
				finish();

			}
		});

		clean.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				SharedPreferences shared = getSharedPreferences("cowcoffeethistory", MODE_PRIVATE);
				SharedPreferences.Editor edit = shared.edit();
				// clear also removes orderList_size, so the next loadArray reads a size of 0.
				edit.clear();
				edit.commit();
				m_hislist.clear();
				history_apapter.notifyDataSetChanged();
				Toast.makeText(mSelf, "历史记录已清空", Toast.LENGTH_LONG).show();
			}
		});

		// flag and messageHandler go with the request so that handleMessage can match the reply.
		ConnUtil.getHotWord(UserInfoManager.getInstance(mSelf).getUserid(), MainManager.getInstance(CowCoffeetSearchActivity.this).getPushindex(), 2, flag,
				messageHandler);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to this screen and rebuilds the history adapter over the reloaded
		// list, showing or hiding history_layout to match.
		loadArray();
		history_apapter = new PartsTypeAdapter(CowCoffeetSearchActivity.this, m_hislist);
		history_list.setAdapter(history_apapter);
	}

	public void initView() {
		cancel = (TextView) findViewById(R.id.cancel);
		clean = (TextView) findViewById(R.id.clean);
		history_layout = (LinearLayout) findViewById(R.id.history_layout);
		search_edit = (EditText) findViewById(R.id.search_edit);
		hot_list = (ListView) findViewById(R.id.hot_list);
		history_list = (ListView) findViewById(R.id.history_list);
		m_hislist = new ArrayList<String>();
		mSelf = CowCoffeetSearchActivity.this;
		Looper looper = Looper.getMainLooper();
		messageHandler = new MessageHandler(looper);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	// Keeps the last five distinct search keys and stores them in the preferences
	public void setlist(String key) {
		// A key already present leaves the history unchanged, including its position.
		for (int i = 0; i < m_hislist.size(); i++) {
			if (m_hislist.get(i).equals(key)) {
				return;
			}
		}
		// The list is oldest first: with a,b,c,d,e stored, adding f removes a and gives b,c,d,e,f.
		if (m_hislist.size() >= 5) {
			m_hislist.remove(0);
			m_hislist.add(key);
		} else {
			m_hislist.add(key);
		}
		history_apapter.notifyDataSetChanged();
		SharedPreferences shared = getSharedPreferences("cowcoffeethistory", MODE_PRIVATE);
		SharedPreferences.Editor edit = shared.edit();
		// Stored as a count plus keys Status_0 to Status_(count-1), the same keys loadArray reads
		// back.
		edit.putInt("orderList_size", m_hislist.size());
		for (int i = 0; i < m_hislist.size(); i++) {
			edit.remove("Status_" + i);
			edit.putString("Status_" + i, m_hislist.get(i).toString());
		}
		edit.commit();
	}

	public void loadArray() {
		SharedPreferences shareds = getSharedPreferences("cowcoffeethistory", MODE_PRIVATE);
		m_hislist.clear();
		int size = shareds.getInt("orderList_size", 0);
		for (int i = 0; i < size; i++) {
			String sng = shareds.getString("Status_" + i, null);
			m_hislist.add(sng);
		}
		if (m_hislist.size() > 0) {
			history_layout.setVisibility(View.VISIBLE);
		} else {
			history_layout.setVisibility(View.GONE);
		}
	}

	class MessageHandler extends Handler {
		public MessageHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			// Tag check keeps replies meant for other requests out of this handler.
			if (msg.arg2 == flag) {
				if (ProgressDialogs.isShowings()) {
					ProgressDialogs.clones();
				}
				// arg1 of 1 marks a delivered reply; anything else counts as a network failure.
				if (msg.arg1 == 1) {
					try {
						JSONObject jsonObject = new JSONObject(msg.obj.toString());
						int status = jsonObject.getInt("status");
						com.umeng.socialize.utils.Log.e(TAG, "status:" + status);
						if (status == 0) {
							Toast.makeText(mSelf, "网络连接失败，请重试！", Toast.LENGTH_LONG).show();
						} else {
							JSONObject json = jsonObject.getJSONObject("data");
							com.umeng.socialize.utils.Log.e(TAG, "json:" + json);
							JSONArray sList = json.optJSONArray("hot");
							// A missing or empty "hot" array keeps the previous words on screen.
							if (sList != null && sList.length() != 0) {
								parts.clear();
								for (int i = 0; i < sList.length(); i++) {
									JSONObject jb = sList.optJSONObject(i);
									parts.add(jb.optString("name"));
								}
							}

							adapter.notifyDataSetChanged();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					Toast.makeText(mSelf, "网络连接失败，请重试！", Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 100 && resultCode == RESULT_OK) {
			// The returned map is the one this screen passed in plus the details screen's
			// additions, so replacing it loses no entries.
			selctupdate = (HashMap<String, CowCoffeet>) data.getSerializableExtra("selctupdate");
		}

	}

	/**
	 * Only the first back event (repeat count 0) is handled, and false is returned for every key
	 * without calling super.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			if (selctupdate.size() != 0) {
				Intent intent = new Intent();
				intent.putExtra("selctupdate", selctupdate);
				setResult(RESULT_OK, intent);
			}
			finish();
		}
		return false;
	}

}
