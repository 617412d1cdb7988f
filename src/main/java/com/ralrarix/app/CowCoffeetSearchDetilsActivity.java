/*
 * Shows paged results for the search_key taken from the intent, keeping loaded items in clist,
 * which backs CowCoffeetAdapter. ConnUtil.getInfoList requests each page with tag 100, and
 * MessageHandler parses the JSON reply into CowCoffeet objects. When the list footer is the last
 * visible row, the next page is requested while fewer than sum items are loaded. Tapping a row
 * opens CowCoffeetItemActivity; its result updates the matching item, which is recorded by id in
 * selctupdate. A non-empty selctupdate goes back to the search screen when the user leaves with
 * back.
 */
package com.ralrarix.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrarix.app.adapter.CowCoffeetAdapter;
import com.ralrarix.app.bean.CowCoffeet;
import com.ralrarix.app.dao.manage.MainManager;
import com.ralrarix.app.dao.manage.UserInfoManager;
import com.ralrarix.app.util.ConnUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CowCoffeetSearchDetilsActivity extends TitleActivity {

	private TextView title;
	private ImageView back;
	private ListView listView;
	private LinearLayout cowcoffeetsearch_detils;
	private LinearLayout loading_layout;
	private LinearLayout settingn_network_layout;
	private LinearLayout layout_null;
	/**
	 * Every item loaded so far across pages; it is cleared only when a page-1 reply arrives.
	 */
	ArrayList<CowCoffeet> clist;
	private Context mSelf;
	private String search_key = "";
	private MessageHandler messageHandler;
	private CowCoffeetAdapter adapter;
	private View list_footer;
	private TextView list_foot_more;
	private ProgressBar list_foot_progress;
	/**
	 * Last page requested; it is raised before each next-page request and lowered again on failure
	 * so that a retry asks for the same page.
	 */
	private int page = 1;
	/**
	 * Total count reported by the server in "num"; more pages are requested only while
	 * clist.size() is below it.
	 */
	private int sum;
	private TextView anew_search;
	private TextView total;
	private HashMap<String, CowCoffeet> selctupdate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cowcoffeetsearch_detils);
		mSelf = CowCoffeetSearchDetilsActivity.this;
		// The map must be present in the intent, because the back handlers and the adapter use it
		// without a null check.
		selctupdate = (HashMap<String, CowCoffeet>) getIntent().getSerializableExtra("selctupdate");
		Looper looper = Looper.getMainLooper();
		messageHandler = new MessageHandler(looper);
		clist = new ArrayList<CowCoffeet>();
		// Read before initView, which passes search_key to the adapter and to the first request.
		search_key = getIntent().getStringExtra("search_key");
		initView();
		title.setText("" + search_key);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				boolean t = false;
				try {
					// Any exception here counts as the footer not being at the end.
					t = (view.getPositionForView(list_footer) == view.getLastVisiblePosition());
				} catch (Exception e) {
				}
				if (t) {
					// The footer text serves as the busy flag: this branch switches it to
					// list_foot_load, and handleMessage resets it to list_foot_more for every
					// tag-100 reply.
					if (!list_foot_more.getText().toString().contains("加载中") && clist.size() < sum) {
						list_foot_more.setText(R.string.list_foot_load);
						list_foot_progress.setVisibility(View.VISIBLE);
						// Example: after page 1 loads 20 of sum 45, this requests page 2; if that
						// fails, the handler sets page back to 1.
						ConnUtil.getInfoList(UserInfoManager.getInstance(mSelf).getUserid(), MainManager.getInstance(CowCoffeetSearchDetilsActivity.this)
								.getPushindex(), search_key, ++page, 100, messageHandler);
					}
				}
			}

			public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {

			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				CowCoffeet item = null;
				// The item is the tag of the row view or of its cowcoffeet_title child; the footer
				// row reports a negative id, so tapping it finds no item.
				if (arg1 instanceof TextView) {
					item = (CowCoffeet) arg1.getTag();
				} else {
					TextView tv = (TextView) arg1.findViewById(R.id.cowcoffeet_title);
					if (arg3 >= 0) {
						item = (CowCoffeet) tv.getTag();
					}
				}
				if (item != null) {
					Intent intent = new Intent(CowCoffeetSearchDetilsActivity.this, CowCoffeetItemActivity.class);
					intent.putExtra("id", item.getId());
					intent.putExtra("good", item.getGood());
					intent.putExtra("comment", item.getComment());
					intent.putExtra("collsize", item.getStar());
					intent.putExtra("url", item.getUrl());
					intent.putExtra("bGood", item.getbGood());
					intent.putExtra("bStar", item.getbStar());
					intent.putExtra("item", item);
					// Request 100 is answered in onActivityResult, which finds the item by the id
					// it returns.
					startActivityForResult(intent, 100);
				}
			}
		});

		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (selctupdate.size() != 0) {
					Intent intent = new Intent();
					intent.putExtra("selctupdate", selctupdate);
					setResult(RESULT_OK, intent);
				}
				finish();
			}
		});

		anew_search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Finishes without setting a result, returning to the search screen so another key
				// can be entered.
				finish();
			}
		});
	}

	public void initView() {
		title = (TextView) findViewById(R.id.title);
		back = (ImageView) findViewById(R.id.back);
		total = (TextView) findViewById(R.id.total);
		listView = (ListView) findViewById(R.id.collectorlist);
		cowcoffeetsearch_detils = (LinearLayout) findViewById(R.id.cowcoffeetsearch_detils);
		loading_layout = (LinearLayout) findViewById(R.id.loading_layout);
		settingn_network_layout = (LinearLayout) findViewById(R.id.settingn_network_layout);
		layout_null = (LinearLayout) findViewById(R.id.layout_null);
		anew_search = (TextView) findViewById(R.id.anew_search);

		// The footer is inflated without a parent and added before setAdapter, which ListView
		// requires on older Android versions.
		list_footer = getLayoutInflater().inflate(R.layout.myfavmessagelayout_footer, null);
		list_foot_more = (TextView) list_footer.findViewById(R.id.list_foot_more);
		list_foot_progress = (ProgressBar) list_footer.findViewById(R.id.list_foot_progress);
		adapter = new CowCoffeetAdapter(this, clist,search_key);
		listView.addFooterView(list_footer);
		listView.setAdapter(adapter);
		adapter.setSelctupdate(selctupdate);

		cowcoffeetsearch_detils.setVisibility(View.GONE);
		loading_layout.setVisibility(View.VISIBLE);
		// The first page is requested with tag 100 while the results area stays hidden behind
		// loading_layout.
		ConnUtil.getInfoList(UserInfoManager.getInstance(mSelf).getUserid(), MainManager.getInstance(mSelf).getPushindex(), search_key, page, 100, messageHandler);
	}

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

	class MessageHandler extends Handler {
		public MessageHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			// Every tag-100 reply, success or failure, hides the loading view, shows the results
			// and resets the footer.
			if (msg.arg2 == 100) {
				loading_layout.setVisibility(View.GONE);
				cowcoffeetsearch_detils.setVisibility(View.VISIBLE);
				list_foot_progress.setVisibility(View.GONE);
				list_foot_more.setText(R.string.list_foot_more);
				if (msg.arg1 == 1) {
					try {
						JSONObject jsonObject = new JSONObject(msg.obj.toString());
						int status = jsonObject.getInt("status");
						if (status == 0) {
							// The guard keeps page at 1 or above, so a failed first load still
							// retries page 1.
							if (page > 1) page--;
							settingn_network_layout.setVisibility(View.VISIBLE);
							Toast.makeText(mSelf, "网络连接失败，请重试！", Toast.LENGTH_LONG).show();
						} else {
							JSONObject json = jsonObject.getJSONObject("data");
							sum = json.optInt("num");
							if (sum == 0) {
								layout_null.setVisibility(View.VISIBLE);
								cowcoffeetsearch_detils.setVisibility(View.GONE);
							} else {
								layout_null.setVisibility(View.GONE);
								cowcoffeetsearch_detils.setVisibility(View.VISIBLE);
								total.setText("搜索结果，共  " + sum + "  条");
								JSONArray sList = json.optJSONArray("info");
								// Page 1 replaces the list and scrolls to the top; later pages
								// append.
								if (page == 1) {
									clist.clear();
									listView.setSelection(0);
								}
								if (sList.length() != 0) {
									for (int i = 0; i < sList.length(); i++) {
										CowCoffeet ccobj = new CowCoffeet();
										JSONObject s = sList.optJSONObject(i);
										ccobj.setId(s.optString("id"));
										ccobj.setPic(s.optString("pic"));
										ccobj.setTitle(s.optString("title"));
										ccobj.setType(s.optString("type"));
										ccobj.setUrl(s.optString("url"));
										ccobj.setDate(s.optString("date"));
										ccobj.setIntro(s.optString("intro"));
										ccobj.setGood(s.optInt("good"));
										ccobj.setComment(s.optInt("comment"));
										ccobj.setStar(s.optInt("star"));
										ccobj.setbGood(s.optInt("bGood"));
										ccobj.setbStar(s.optInt("bStar"));
										ccobj.setTypeurl(s.optString("typeurl"));
										clist.add(ccobj);
									}
								}
								// Example: with sum 45 and pages of 20, 20 and 5, clist reaches 45
								// after page 3 and the footer is removed, so no further load can
								// start.
								if (sum == clist.size()) {
									listView.removeFooterView(list_footer);
								}
								adapter.notifyDataSetChanged();
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
						if (page > 1) page--;
						settingn_network_layout.setVisibility(View.VISIBLE);
						Toast.makeText(mSelf, "网络连接失败，请重试！", Toast.LENGTH_LONG).show();
					}
				} else {
					if (page > 1) page--;
					settingn_network_layout.setVisibility(View.VISIBLE);
					Toast.makeText(mSelf, "网络连接失败，请重试！", Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 100 && resultCode == RESULT_OK) {
			// The returned good count, comment count ("commentnum") and star count overwrite the
			// item with the same id, and the item is stored in selctupdate so the search screen
			// receives the change.
			for (int i = 0; i < clist.size(); i++) {
				if (clist.get(i).getId().equals(data.getStringExtra("id"))) {
					clist.get(i).setGood(data.getIntExtra("good", 0));
					clist.get(i).setComment(data.getIntExtra("commentnum", 0));
					// bStar becomes 1 only when the returned value is exactly 1 and 0 otherwise;
					// both branches set the star count from "collsize".
					if (data.getIntExtra("bStar", 0) == 1) {
						clist.get(i).setbStar(1);
						clist.get(i).setStar(data.getIntExtra("collsize", 0));
					} else {
						clist.get(i).setbStar(0);
						clist.get(i).setStar(data.getIntExtra("collsize", 0));
					}
					selctupdate.put(clist.get(i).getId(), clist.get(i));

				}
			}
			adapter.notifyDataSetChanged();
		}
		// A request-200 result identifies the row by "position" instead of by id; a missing
		// position reads as -1 and is ignored.
		if (requestCode == 200 && resultCode == RESULT_OK)
		{
			if (data.getIntExtra("position", -1) != -1) {
				clist.get(data.getIntExtra("position", 0)).setComment(data.getIntExtra("num", 0));
				selctupdate.put(clist.get(data.getIntExtra("position", 0)).getId(), clist.get(data.getIntExtra("position", 0)));
				adapter.notifyDataSetChanged();
			}
		}
	}
}
