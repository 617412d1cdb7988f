/*
 * Shows the user's points records as a paged, pull-to-refresh list, with a total count in the
 * header. Each page is fetched through ConnUtil.getMemberFen, tagged with flag. The reply arrives
 * on MessageHandler, which parses the JSON, stores the server's record count in sum, appends the
 * rows to mList and refreshes IntegralAdapter. Scrolling the footer into view asks for page+1
 * while mList holds fewer rows than sum, and pull-to-refresh sets page back to 1 so the next reply
 * replaces the list. page, sum, mList and the footer text are shared by the listeners and the
 * handler, all on the main thread.
 */
package com.ralrarix.app;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrarix.app.bean.MemberFen;
import com.ralrarix.app.dao.manage.MainManager;
import com.ralrarix.app.dao.manage.UserInfoManager;
import com.ralrarix.app.util.ConnUtil;
import com.ralrarix.app.view.MyNextPullListView;
import com.ralrarix.app.view.RoundImageView;
import com.umeng.socialize.utils.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 积分详情
 */
public class IntegralActivity extends TitleActivity {

	private final String TAG = "IntegralActivity";
	private ImageView back, head;
	private TextView count;
	private Context mSelf;
	/**
	 * Passed as the request tag and compared with msg.arg2 in MessageHandler, so only replies to
	 * this screen's requests are handled.
	 */
	private int flag = 100;// 接口标记
	/**
	 * Record count read from data.num in each reply; while mList is shorter than this, the footer
	 * stays and scrolling to it loads more.
	 */
	private int sum;// 总数
	/**
	 * 1-based number of the page last requested; MessageHandler clears mList when a reply arrives
	 * while this is 1.
	 */
	private int page = 1;
	private MyNextPullListView listView;
	private BaseAdapter mBaseAdapter;
	private View list_footer;
	private TextView list_foot_more;// 加载更多
	private ProgressBar list_foot_progress;
	/**
	 * Rows drawn by IntegralAdapter; each successful reply appends to it, after clearing it when
	 * page is 1.
	 */
	private ArrayList<MemberFen> mList = new ArrayList<MemberFen>();
	private MessageHandler messageHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_integrallayout);
		initView();
		serListViewListener();
	}

	public void initView() {
		mSelf = this;
		// Bound to the main looper so handleMessage may update views directly.
		messageHandler = new MessageHandler(this.getMainLooper());
		back = (ImageView) findViewById(R.id.action_back);
		head = (RoundImageView) findViewById(R.id.head_photo);
		count = (TextView) findViewById(R.id.textView1);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// 获取数据
		ConnUtil.getMemberFen(UserInfoManager.getInstance(mSelf).getUserid(),
				MainManager.getInstance(mSelf).getPushindex(),
				UserInfoManager.getInstance(mSelf).getUserCode(), 1, flag,
				messageHandler);
	}

	/**
	 * 设置listview监听
	 */
	private void serListViewListener() {

		// A single footer view is reused: it is removed when everything is loaded or there is no
		// data, and re-added on refresh.
		list_footer = getLayoutInflater().inflate(R.layout.list_footer, null);
		list_foot_more = (TextView) list_footer
				.findViewById(R.id.listview_foot_more);
		list_foot_progress = (ProgressBar) list_footer
				.findViewById(R.id.listview_foot_progress);
		listView = (MyNextPullListView) findViewById(R.id.list1);

		mBaseAdapter = new IntegralAdapter(mSelf);
		// The footer is added before setAdapter, which older ListView versions require for header
		// and footer views.
		listView.addFooterView(list_footer);
		listView.setAdapter(mBaseAdapter);
		// 滚动事件
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				listView.onScrollStateChanged(view, scrollState);
				boolean is = false;
				// is becomes true only when the footer row is the last visible row; if the lookup
				// throws, is stays false and nothing loads.
				try {
					if (view.getPositionForView(list_footer) == view
							.getLastVisiblePosition()) {
						is = true;
					}
				} catch (Exception ex) {
				}
				if (is) {
					// 正在加载中，不重复请求
					if (list_foot_more.getText().toString()
							.contains("加载中")) {

					} else {
						// Example: with sum 25 and 20 rows loaded, the footer switches to loading
						// and page goes from 1 to 2 before the call, so page already names the
						// page in flight when the reply is handled; with 25 rows loaded nothing is
						// sent.
						if (mList.size() < sum) {
							list_foot_more.setText(R.string.progressBar_loadingmore);
							list_foot_progress.setVisibility(View.VISIBLE);
							// 获取数据
							ConnUtil.getMemberFen(
									UserInfoManager
											.getInstance(mSelf)
											.getUserid(),
									MainManager.getInstance(mSelf)
											.getPushindex(),
									UserInfoManager
											.getInstance(mSelf)
											.getUserCode(), ++page, flag,
									messageHandler);
						}
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				listView.onScroll(view, firstVisibleItem, visibleItemCount,
						totalItemCount);
			}
		});
		// 更新
		listView.setonRefreshListener(new MyNextPullListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// Back to page 1, so the reply clears mList and scrolls to the top instead of
				// appending.
				page = 1;
				// The footer may have been removed after the last page or an empty reply; it must
				// be back in place to show the loading state.
				if (listView.getFooterViewsCount() == 0) {
					listView.addFooterView(list_footer);
				}
				list_foot_more.setText(R.string.progressBar_loadingmore);
				list_foot_progress.setVisibility(View.VISIBLE);
				// 获取数据
				ConnUtil.getMemberFen(UserInfoManager.getInstance(mSelf)
						.getUserid(), MainManager.getInstance(mSelf)
						.getPushindex(), UserInfoManager.getInstance(mSelf)
						.getUserCode(), page, flag, messageHandler);
			}
		});
	}

	/**
	 * Draws one row per entry of the outer mList and reads that list live, so notifyDataSetChanged
	 * is enough after the handler changes it.
	 */
	public class IntegralAdapter extends BaseAdapter {

		private Context context;
		private LayoutInflater mInflater;

		public IntegralAdapter(Context context) {
			this.context = context;
			this.mInflater = LayoutInflater.from(this.context);
		}

		@Override
		public int getCount() {
			// A null or empty list gives 0 rows.
			return mList != null && mList.size() > 0 ? mList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A recycled row keeps its ViewHolder in its tag, so child views are looked up only
			// when a row is first inflated.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.item_integral,
						null);
				holder.root_layout = (LinearLayout) convertView
						.findViewById(R.id.content_layout);
				holder.img = (ImageView) convertView
						.findViewById(R.id.imageview);
				holder.count = (TextView) convertView.findViewById(R.id.name);
				holder.source = (TextView) convertView.findViewById(R.id.type);
				holder.date = (TextView) convertView.findViewById(R.id.date);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if (mList != null && mList.size() > 0) {
				MemberFen mf = mList.get(position);
				// Example: num 5 shows as 5个牛粪.
				holder.count.setText(String.valueOf(mf.getNum()) + "个牛粪");
				holder.source.setText(mf.getPath());
				// night 0 uses the normal icon; any other value uses the night-mode icon.
				if (mf.getNight()==0) {
					holder.img.setImageResource(R.drawable.ic_icon);
				}else {
					holder.img.setImageResource(R.drawable.integral_nightmode);
				}
				holder.date.setText(mf.getDate());
			}
			// Set on every call because a recycled row may carry the other colour; positions 0, 2
			// and 4 get yellowFdf5eb, and 1, 3 and 5 get itemBg.
			if (position % 2 == 0) {
				holder.root_layout.setBackgroundResource(R.color.yellowFdf5eb);
			} else {
				holder.root_layout.setBackgroundResource(R.color.itemBg);
			}
			return convertView;
		}

	}

	/**
	 * Child views of one row, cached in the row's tag by getView.
	 */
	private static class ViewHolder {
		LinearLayout root_layout;
		ImageView img;
		TextView count, source, date;
	}

	class MessageHandler extends Handler {

		public MessageHandler(Looper mainlooper) {
			super(mainlooper);
		}

		@Override
		public void handleMessage(Message msg) {
			// arg2 identifies the request and arg1 == 1 means success. Any other arg1 shows the
			// no-data toast and steps page back, so the next scroll asks for the same page.
			if (msg.arg2 == flag) {
				// Every reply with this tag ends the pull-refresh state and resets the footer to
				// its idle text, which also lets the next scroll-to-footer load run.
				listView.onRefreshComplete();
				list_foot_progress.setVisibility(View.GONE);
				list_foot_more.setText(R.string.progressBar_more);
				if (msg.arg1 == 1) {
					try {
						JSONObject jsonObject = new JSONObject(msg.obj
								.toString());
						// status 0 means no records: the footer is removed so no further pages are
						// requested, and a toast is shown.
						int status = jsonObject.getInt("status");
						Log.e(TAG, "status:" + status);
						if (status == 0) {
							listView.removeFooterView(list_footer);
							Toast.makeText(mSelf, R.string.zw_data,
									Toast.LENGTH_LONG).show();
						} else {
							JSONObject json = jsonObject.getJSONObject("data");
							Log.e(TAG, "data:" + json);
							// num feeds the paging check, while total only fills the header count.
							sum=json.optInt("num");
							count.setText(String.valueOf(json.optInt("total")));
							JSONArray ticketList = json
									.optJSONArray("info");
							if (page == 1) {
								mList.clear();
								listView.setSelection(0);
							}
							// A missing or empty info array adds nothing, but the footer check
							// below still runs.
							if (ticketList != null
									&& ticketList.length() != 0) {
								for (int i = 0; i < ticketList.length(); i++) {
									MemberFen tk = new MemberFen();
									JSONObject s = ticketList
											.optJSONObject(i);
									tk.setNum(s.optInt("num"));
									tk.setPath(s.optString("path"));
									tk.setDate(s
											.optString("date"));
									tk.setNight(s.optInt("night"));
									mList.add(tk);
								}
							}
							// Example: with sum 25 and 25 rows now held, the footer is removed and
							// no more pages are requested.
							if (mList.size() >= sum) {
								listView.removeFooterView(list_footer);
							}

							mBaseAdapter.notifyDataSetChanged();
						}
					} catch (JSONException e) {
						// A malformed reply is only logged; mList and page keep their values.
						e.printStackTrace();
					}
				} else {
					if (page > 1) {
						page--;
					}
					Toast.makeText(mSelf, R.string.zw_data, Toast.LENGTH_LONG)
							.show();
				}
			}
		}
	}

}
