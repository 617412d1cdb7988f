/*
 * Shows the current user's past auto-part purchases as a paged, pull-to-refresh list, with a badge
 * for the shopping cart count. onCreate builds the views; then onResume, the pull listener and the
 * footer-scroll listener each call ConnUtil.getFormerAutoParts with flag 100 and this activity's
 * MessageHandler. The reply comes back on the main looper, where the handler parses the JSON into
 * pcplist and sum and refreshes the adapter. All three request paths and the handler share the
 * page field: page 1 replaces the list, higher pages append, and a failed reply steps page back.
 * Each row shows one purchase entry's date and a strip of its parts, and tapping a part opens the
 * goods detail screen.
 */
package com.ralrarix.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;
import com.ralrarix.app.bean.PurchaseParts;
import com.ralrarix.app.bean.PurchasePartsImage;
import com.ralrarix.app.dao.manage.MainManager;
import com.ralrarix.app.dao.manage.UserInfoManager;
import com.ralrarix.app.util.ConnUtil;
import com.ralrarix.app.util.StringUtil;
import com.ralrarix.app.view.MyNextPullListView;
import com.ralrarix.app.view.MyNextPullListView.OnRefreshListener;
import com.ralrarix.app.view.RoundImageView;
import com.ralrarix.app.view.UrlBitmapCache;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我买的汽配
 *
 */
public class AlreadyBuyPartsActivity extends TitleActivity {

	/**
	 * Static handle set in initView to the most recently created instance and returned by
	 * getInstance.
	 */
	private static AlreadyBuyPartsActivity instance;
	private Context mSelf;

	private RoundImageView my_head_img;
	private ImageView back;
	private MyNextPullListView listView;
	/**
	 * Purchase entries loaded so far across pages; the adapter reads it directly and the handler
	 * clears it only when page is 1.
	 */
	private ArrayList<PurchaseParts> pcplist = new ArrayList<PurchaseParts>();
	private BaseAdapter mBaseAdapter;
	/**
	 * 1-based page of the last request; it is incremented before a load-more request and
	 * decremented when that request fails, so the next scroll retries the same page.
	 */
	private int page = 1;
	private MessageHandler messageHandler;
	private TextView list_foot_more;
	private ProgressBar list_foot_progress;
	private LinearLayout shopping_cart_layout;
	private TextView shopcat_count;
	/**
	 * Total entry count reported by the server as data.num; load-more stops once pcplist reaches
	 * it.
	 */
	private int sum;
	/**
	 * Loading footer inflated in serListViewListener; it is removed when everything is loaded or
	 * the server reports status 0, and it is re-added before any page-1 reload.
	 */
	private View list_footer;
	private ImageLoader imageLoader;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.already_buy_parts_layout);
		// listView and list_footer only exist after serListViewListener, and loadData in onResume
		// uses both right after onCreate, so both set-up calls must finish here.
		initView();
		serListViewListener();

	}

	public void initView() {
		instance = this;
		mSelf = this;
		// One Volley request queue is shared app-wide and created on first use; list images load
		// through it with a UrlBitmapCache.
		if (MyApplication.mQueue == null)
			MyApplication.mQueue = Volley.newRequestQueue(this);
		imageLoader = new ImageLoader(MyApplication.mQueue,
				new UrlBitmapCache());
		my_head_img = (RoundImageView) findViewById(R.id.already_my_head_img);
		back = (ImageView) findViewById(R.id.back_arrow);
		// Replies are delivered on the main looper, so handleMessage can update views directly.
		messageHandler = new MessageHandler(Looper.getMainLooper());
		shopping_cart_layout = (LinearLayout) findViewById(R.id.shopping_cart_layout);
		shopcat_count = (TextView) findViewById(R.id.shopcat_zi_count);
		back = (ImageView) findViewById(R.id.back_arrow);
		back.setOnClickListener(new onAllClicklistener());
		shopping_cart_layout.setOnClickListener(new onAllClicklistener());
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on first show and on every return to this screen, so the list and the cart badge
		// are reloaded each time.
		loadData();
	}

	public void loadData() {
		String userid = UserInfoManager.getInstance(mSelf).getUserid();
		String pushindex = MainManager.getInstance(mSelf).getPushindex();
		String code = UserInfoManager.getInstance(mSelf).getUserCode();
		// Flag 100 comes back in msg.arg2 and is the only value handleMessage acts on.
		int flag = 100;
		// Like a pull, a resume reloads from page 1, with the footer back for paging.
		page = 1;
		if (listView.getFooterViewsCount() == 0)
			listView.addFooterView(list_footer);
		ConnUtil.getFormerAutoParts(userid, pushindex, code, page, flag,
				messageHandler);
	}

	public static AlreadyBuyPartsActivity getInstance() {
		return instance;
	}

	private void serListViewListener() {
		list_footer = getLayoutInflater().inflate(R.layout.list_footer, null);
		list_foot_more = (TextView) list_footer
				.findViewById(R.id.list_foot_more);
		list_foot_progress = (ProgressBar) list_footer
				.findViewById(R.id.list_foot_progress);
		listView = (MyNextPullListView) findViewById(R.id.already_buy_listview);
		listView.setEmptyView(findViewById(R.id.LinearLayout_error));
		mBaseAdapter = new AlreadyBuyPartsAdapter(mSelf);
		listView.addFooterView(list_footer);
		listView.setAdapter(mBaseAdapter);
		// Both callbacks pass the event on to listView so that its pull handling still receives
		// scrolls.
		listView.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				listView.onScrollStateChanged(view, scrollState);
				boolean enable = false;
				// When the footer's adapter position equals the last visible position, the footer
				// is on screen at the bottom; any exception just leaves enable false.
				try {
					if (view.getPositionForView(list_footer) == view
							.getLastVisiblePosition()) {
						enable = true;
					}
				} catch (Exception e) {

				}
				if (enable) {
					// Sends a request only if the footer is not already showing the loading text
					// and fewer than sum entries are held. For example, with sum 25 and 20 loaded
					// it requests page + 1, and with 25 loaded nothing is sent.
					if (!list_foot_more.getText().toString().contains("加载中")
							&& pcplist.size() < sum) {
						list_foot_more
								.setText(R.string.listview_foot_more_loading);
						list_foot_progress.setVisibility(android.view.View.VISIBLE);
						String userid = UserInfoManager.getInstance(mSelf)
								.getUserid();
						String pushindex = MainManager.getInstance(mSelf)
								.getPushindex();
						String code = UserInfoManager.getInstance(mSelf)
								.getUserCode();
						ConnUtil.getFormerAutoParts(userid, pushindex, code,
								++page, 100, messageHandler);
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
		listView.setonRefreshListener(new OnRefreshListener() {

			@Override
			public void onRefresh() {
				// A pull always restarts at page 1 and restores the footer, which may have been
				// removed once all entries were loaded.
				page = 1;
				if (listView.getFooterViewsCount() == 0)
					listView.addFooterView(list_footer);
				list_foot_more.setText(R.string.listview_foot_more_loading);
				list_foot_progress.setVisibility(android.view.View.VISIBLE);
				ConnUtil.getFormerAutoParts(
						UserInfoManager
								.getInstance(mSelf)
								.getUserid(),
						MainManager
								.getInstance(mSelf)
								.getPushindex(),
						UserInfoManager
								.getInstance(mSelf)
								.getUserCode(),
						page,
						100,
						messageHandler);
			}
		});
	}

	/**
	 * Adapter over pcplist with one row per purchase entry; getItem and getItemId return null and
	 * 0 for every position.
	 */
	public class AlreadyBuyPartsAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		private Context context;

		public AlreadyBuyPartsAdapter(Context context) {
			this.context = context;
			this.mInflater = LayoutInflater.from(this.context);
		}

		@Override
		public int getCount() {
			return pcplist != null && pcplist.size() > 0 ? pcplist.size() : 0;
		}

		@Override
		public Object getItem(int i) {
			return null;
		}

		@Override
		public long getItemId(int i) {
			return 0;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {
			ViewHolder viewHolder;
			// Row views are recycled through the ViewHolder tag, but the part strip is rebuilt on
			// each bind.
			if (view == null) {
				viewHolder = new ViewHolder();
				view = mInflater.inflate(R.layout.is_my_parts_layout, null);
				viewHolder.current_date = (TextView) view
						.findViewById(R.id.current_date);
				viewHolder.horizontal_item = (LinearLayout) view
						.findViewById(R.id.horizontal_item);
				view.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) view.getTag();
			}
			if (pcplist != null && pcplist.size() > 0) {
				if (pcplist.get(i) != null
						&& pcplist.get(i).getPartslist() != null
						&& pcplist.get(i).getPartslist().size() > 0) {
					ArrayList<PurchasePartsImage> ls = pcplist.get(i)
							.getPartslist();
					// Clears parts left in a recycled row before adding this entry's parts.
					viewHolder.horizontal_item.removeAllViews();
					for (int j = 0; j < ls.size(); j++) {
						PurchasePartsImage pp = ls.get(j);
						if (pp != null) {
							// Each part gets its own inflated view with a Volley image and its
							// name; its id is stored as the view tag for the click handler.
							View itemView = LayoutInflater.from(this.context).inflate(
									R.layout.purchase_parts_data, null);
							NetworkImageView img = (NetworkImageView) itemView
									.findViewById(R.id.parts_img);
							TextView name = (TextView) itemView
									.findViewById(R.id.parts_name);
							img.setDefaultImageResId(R.drawable.default_figure_small);
							img.setErrorImageResId(R.drawable.default_figure_small);
							img.setScaleType(ScaleType.FIT_XY);
							// If setting the URL throws, an empty URL is set instead, so the
							// default image stays.
							try {
								img.setImageUrl(pp.getImageurl(), imageLoader);
							} catch (Exception e) {
								img.setImageUrl("", imageLoader);
							}
							name.setText(pp.getGoodsname());
							itemView.setTag(pp.getId());
							itemView.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View view) {
									// Opens the goods detail with the tag as goodsid, isParts true
									// and request code 200; the id is the reply's number as text,
									// or "0" when it was missing.
									Intent intent = new Intent(
											AlreadyBuyPartsActivity.this,
											GoodsDetilsActivity.class);
									intent.putExtra("goodsid",
											String.valueOf(view.getTag()));
									intent.putExtra("isParts", true);
									startActivityForResult(intent, 200);
								}
							});
							viewHolder.horizontal_item.addView(itemView);
						}
					}
				}
				String str = pcplist.get(i).getDate();
				// Shows the date without its first five characters, so the date string must be at
				// least five characters long or substring throws.
				viewHolder.current_date.setText(str.substring(5, str.length()));
				setTextColor(viewHolder.current_date, i);
			}

			return view;
		}

		private class ViewHolder {
			private TextView current_date;
			private LinearLayout horizontal_item;

		}

	}

	/**
	 * Handles every getFormerAutoParts reply from this screen; arg1 equal to 1 means obj holds the
	 * response body, and any other value is treated as a connection failure.
	 */
	class MessageHandler extends Handler {

		public MessageHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			// Every reply first ends the pull refresh and resets the footer to its hint text,
			// which also reopens the load-more check in the scroll listener.
			listView.onRefreshComplete();
			list_foot_progress.setVisibility(android.view.View.GONE);
			list_foot_more.setText(R.string.listview_foot_more_hint);
			if (msg.arg2 == 100) {
				if (msg.arg1 == 1) {
					try {
						JSONObject jsonObject = new JSONObject(msg.obj
								.toString());
						int status = jsonObject.getInt("status");
						Log.e("AlreadyBuyPartsActivity", "status:" + status);
						// Any status other than 0 counts as success; data.num sets sum, and
						// data.cartnum drives the cart badge, which is hidden at 0 or below.
						if (status != 0) {
							JSONObject json = jsonObject.getJSONObject("data");
							Log.e("AlreadyBuyPartsActivity", "json:" + json);
							sum = json.optInt("num");
							int count = json.optInt("cartnum");

							if (count > 0) {
								shopcat_count.setText(StringUtil
										.setShopCartCount(String.valueOf(count)));
								shopcat_count
										.setVisibility(android.view.View.VISIBLE);
							} else {
								shopcat_count
										.setVisibility(android.view.View.GONE);
							}
							// A page-1 reply replaces the list and scrolls to the top; later pages
							// append.
							if (page == 1)
								pcplist.clear();
							if (page == 1)
								listView.setSelection(0);
							// Each info entry becomes one PurchaseParts with its date, its orderid
							// and, when present, its autos array mapped to PurchasePartsImage
							// objects (id as text, name, pic).
							JSONArray list = json.optJSONArray("info");
							for (int i = 0; i < list.length(); i++) {
								JSONObject jb = list.optJSONObject(i);
								PurchaseParts pp = new PurchaseParts();
								pp.setDate(jb.optString("date"));
								pp.setOrderid(jb.optString("orderid"));
								JSONArray gList = jb.optJSONArray("autos");
								if (gList != null && gList.length() > 0) {
									ArrayList<PurchasePartsImage> oList = new ArrayList<PurchasePartsImage>();
									for (int j = 0; j < gList.length(); j++) {
										JSONObject jbj = gList
												.optJSONObject(j);
										PurchasePartsImage od = new PurchasePartsImage();
										od.setId(String.valueOf(jbj
												.optInt("id")));
										od.setGoodsname(jbj.optString("name"));
										od.setImageurl(jbj.optString("pic"));
										oList.add(od);
									}
									pp.setPartslist(oList);
								}
								pcplist.add(pp);
							}
							if (mBaseAdapter != null && pcplist != null
									&& pcplist.size() > 0) {
								// Once the held entries reach sum, the footer is removed and can
								// no longer trigger load-more; for example, sum 12 with 12 loaded.
								if (pcplist.size() >= sum) {
									listView.removeFooterView(list_footer);
								}
								mBaseAdapter.notifyDataSetChanged();
							} else {
								// With no entries, the footer text is blanked and the adapter is
								// not notified.
								list_foot_more.setText("");
							}
						} else {
							listView.removeFooterView(list_footer);
							Toast.makeText(mSelf, "网络连接失败，请重试！",
									Toast.LENGTH_LONG).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						// A parse error on a later page steps page back so the next scroll retries
						// it.
						if (page > 1) page--;
					}
				} else {
					if (page > 1) page--;
					Toast.makeText(AlreadyBuyPartsActivity.this,
							"网络连接失败，请重试！", Toast.LENGTH_LONG).show();
				}
			}
		}
	};

	/**
	 * Back arrow finishes the screen; the cart layout opens ShoppingCartActivity with isParts
	 * true.
	 */
	class onAllClicklistener implements OnClickListener {

		@Override
		public void onClick(View arg0) {
			switch (arg0.getId()) {
			case R.id.back_arrow:
				finish();
				break;
			case R.id.bottom_home_btn:
				HomeTabHostAcitivity.getInstance().getTabHost()
						.setCurrentTab(0);
				finish();
				break;
			case R.id.shopping_cart_layout:
				Intent intent = new Intent(mSelf, ShoppingCartActivity.class);
				intent.putExtra("isParts", true);
				startActivity(intent);
				break;
			}
		}
	}

	private int[] color = { R.drawable.news_icon_1, R.drawable.news_icon_2,
			R.drawable.news_icon_3, R.drawable.news_icon_4,
			R.drawable.news_icon_5 };

	/**
	 * Picks color[i mod 5]: for i above 4, t = i / 5 is at least 1 and i - t*5 is the remainder.
	 * For example, i 7 gives index 2 and i 12 also gives index 2, while i from 0 to 4 indexes
	 * directly.
	 */
	public void setTextColor(TextView tv, int i) {
		if (i > 4) {
			int t = i / 5;
			if (t == 0)
				t = 1;
			tv.setBackgroundResource(color[i - t * 5]);
		} else
			tv.setBackgroundResource(color[i]);
	}
}
