/*
 * Shows a two-tab grid of categories fetched from the server, one cached list per tab, and opens a
 * category's screen on tap. onCreate reads the starting tab from the intent's "type" extra and
 * requests that tab's list. Each tab click restyles both tabs, sets the shared type field, and
 * either redraws from its cached list or requests the list when it is empty. Each request carries
 * its own MessageHandler tagged with the requested tab, and the reply fills that tab's list on the
 * main looper. The adapter reads type on every call, so the grid shows the list of the selected
 * tab.
 */
package com.ralrarix.app;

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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;
import com.ralrarix.app.bean.MainShareBan;
import com.ralrarix.app.dao.manage.MainManager;
import com.ralrarix.app.dao.manage.UserInfoManager;
import com.ralrarix.app.other.ProgressDialogs;
import com.ralrarix.app.util.ConnUtil;
import com.ralrarix.app.view.UrlBitmapCache;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainShareActivity extends TitleActivity {

	private TextView tab1, tab2;
	private Drawable whiteLeftBg, whiteRightBg, grayLeftBg, grayRightBg;
	private int gray, white;
	private GridView gv;
	private BaseAdapter mMainShareAdapter;
	private MessageHandler messageHandler;
	private Context context;
	/**
	 * Cached results for tab 1 and tab 2; each is cleared and refilled only by a reply whose
	 * handler was tagged with that tab, and a non-empty list stops a tab click from requesting
	 * again.
	 */
	private ArrayList<MainShareBan> tab1List = new ArrayList<MainShareBan>();
	private ArrayList<MainShareBan> tab2List = new ArrayList<MainShareBan>();
	private ImageView back;
	private String title;
	/**
	 * Selected tab, 1 or 2 after any tab click; it starts from the intent extra, which defaults to
	 * 0, and then getCount is 0 and the first reply matches neither list.
	 */
	private int type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_activity);
		context = MainShareActivity.this;

		gray = context.getResources().getColor(R.color.fontgray);
		white = context.getResources().getColor(R.color.fontwirte);

		whiteLeftBg = context.getResources().getDrawable(
				R.drawable.tab_white_left);
		whiteRightBg = context.getResources().getDrawable(
				R.drawable.tab_white_right);
		grayLeftBg = context.getResources().getDrawable(
				R.drawable.tab_gray_left);
		grayRightBg = context.getResources().getDrawable(
				R.drawable.tab_gray_right);

		// The activity stays in the app-wide listactivity collection until onDestroy removes it.
		MyApplication.listactivity.add(this);
		Looper looper = getMainLooper();
		messageHandler = new MessageHandler(looper);

		initView();
		initListener();

		// The dialog opens only if none is showing; the reply handler closes it on every reply.
		if (!ProgressDialogs.isShow()) {
			ProgressDialogs.commonDialog(MainShareActivity.this);
		}
		// initView must run first because it reads type from the intent; the trailing 100 is the
		// number the handler expects in arg2.
		ConnUtil.getMainShare(
				UserInfoManager.getInstance(MainShareActivity.this).getUserid(),
				MainManager.getInstance(MainShareActivity.this).getPushindex(),
				type, 2, 100, handlerFor(type));
	}

	private void initView() {
		title = getIntent().getStringExtra("title");
		type = getIntent().getIntExtra("type", 0);
		gv = (GridView) findViewById(R.id.mainshare_gv);
		back = (ImageView) findViewById(R.id.me_back);
		tab1 = (TextView) findViewById(R.id.tab_1);
		tab2 = (TextView) findViewById(R.id.tab_2);
		mMainShareAdapter = new MainShareAdapter(MainShareActivity.this);
		gv.setAdapter(mMainShareAdapter);
	}

	private void initListener() {
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				finish();
			}
		});

		tab1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The selected tab gets gray text on a white background and the other gets white
				// text on gray; with a cached list only a redraw is needed.
				type = 1;
				tab1.setTextColor(gray);
				tab1.setBackgroundDrawable(whiteLeftBg);
				tab2.setTextColor(white);
				tab2.setBackgroundDrawable(grayRightBg);
				if (tab1List != null && tab1List.size() > 0) {
					mMainShareAdapter.notifyDataSetChanged();
				} else {
					if (!ProgressDialogs.isShow()) {
						ProgressDialogs.commonDialog(MainShareActivity.this);
					}
					// The handler is tagged 1, so a late reply still fills tab1List even if tab 2
					// has been selected by then.
					ConnUtil.getMainShare(
							UserInfoManager.getInstance(MainShareActivity.this)
									.getUserid(),
							MainManager
									.getInstance(MainShareActivity.this)
									.getPushindex(), type, 2, 100,
							handlerFor(type));
				}
			}
		});

		tab2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Mirror of the tab 1 click, with the left and right backgrounds swapped.
				type = 2;
				tab2.setTextColor(gray);
				tab2.setBackgroundDrawable(whiteRightBg);
				tab1.setTextColor(white);
				tab1.setBackgroundDrawable(grayLeftBg);
				if (tab2List != null && tab2List.size() > 0) {
					mMainShareAdapter.notifyDataSetChanged();
				} else {
					if (!ProgressDialogs.isShow()) {
						ProgressDialogs.commonDialog(MainShareActivity.this);
					}
					ConnUtil.getMainShare(
							UserInfoManager.getInstance(MainShareActivity.this)
									.getUserid(),
							MainManager
									.getInstance(MainShareActivity.this)
									.getPushindex(), type, 2, 100,
							handlerFor(type));
				}

			}
		});

		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				MainShareBan share = (MainShareBan) parent
						.getItemAtPosition(position);
				// Analytics gets the 1-based cell number as both key and value, so the third cell
				// sends {"3":"3"}; tab 1 then opens MotorcycleTypeActivity and any other type
				// opens GoodsListActivity, each with the tab and the category id and name.
				if (type == 1) {
					Map<String, String> m = new HashMap<String, String>();
					String string = String.valueOf(position + 1);
					m.put(string, string);
					MobclickAgent.onEventValue(MainShareActivity.this,
							"accessories_category", m, 0);
					Intent intents = new Intent(MainShareActivity.this,
							MotorcycleTypeActivity.class);
					intents.putExtra("type", type);
					intents.putExtra("kindid", share.getId());
					intents.putExtra("kindname", share.getName());
					startActivity(intents);
				} else {
					Map<String, String> m = new HashMap<String, String>();
					String string = String.valueOf(position + 1);
					m.put(string, string);
					MobclickAgent.onEventValue(MainShareActivity.this,
							"maintenance_category", m, 0);
					Intent intent = new Intent(MainShareActivity.this,
							GoodsListActivity.class);
					intent.putExtra("type", type);
					intent.putExtra("kindid", share.getId());
					intent.putExtra("kindname", share.getName());
					startActivity(intent);
				}
			}
		});
	}

	public class MainShareAdapter extends BaseAdapter {

		private Context context;
		private LayoutInflater mInflater;
		private ImageLoader imageLoader;

		/**
		 * The shared Volley queue in MyApplication is created on first use and reused after that;
		 * the loader caches bitmaps through UrlBitmapCache.
		 */
		public MainShareAdapter(Context context) {
			this.context = context;
			mInflater = LayoutInflater.from(this.context);
			if (MyApplication.mQueue == null) {
				MyApplication.mQueue = Volley.newRequestQueue(this.context);
			}
			imageLoader = new ImageLoader(MyApplication.mQueue,
					new UrlBitmapCache());
		}

		@Override
		public int getCount() {
			// Size of the current tab's list, or 0 for an empty list or a type other than 1 or 2;
			// for example, type 2 with five cached items gives 5.
			return type == 1 && tab1List != null && tab1List.size() > 0 ? tab1List
					.size() : (type == 2 && tab2List != null && tab2List.size() > 0 ? tab2List
					.size() : 0);
		}

		@Override
		public Object getItem(int position) {
			// Returns null under the same conditions that make getCount 0.
			return type == 1 && tab1List != null && tab1List.size() > 0 ? tab1List
					.get(position)
					: (type == 2 && tab2List != null && tab2List.size() > 0 ? tab2List
							.get(position) : null);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(
						R.layout.mainshare_gv_item_layout, null);
				holder.icon = (NetworkImageView) convertView
						.findViewById(R.id.share_item_img);
				holder.name = (TextView) convertView
						.findViewById(R.id.share_item_txt);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The placeholder and error image are set on every bind, so a recycled cell shows bg
			// while the new URL loads or if the load fails.
			holder.icon.setDefaultImageResId(R.drawable.bg);
			holder.icon.setErrorImageResId(R.drawable.bg);
			holder.icon.setScaleType(ImageView.ScaleType.FIT_XY);
			if (type == 1) {
				holder.icon.setImageUrl(tab1List.get(position).getImageurl(),
						imageLoader);
				holder.name.setText(tab1List.get(position).getName());
			}
			if (type == 2) {
				holder.icon.setImageUrl(tab2List.get(position).getImageurl(),
						imageLoader);
				holder.name.setText(tab2List.get(position).getName());
			}
			return convertView;
		}
	}

	private static class ViewHolder {
		NetworkImageView icon;
		TextView name;
	}

	/**
	 * A fresh handler per request, bound to the main looper, remembers the tab it was sent for, so
	 * the reply is filed by listType and not by the current type.
	 */
	private MessageHandler handlerFor(int listType) {
		MessageHandler handler = new MessageHandler(getMainLooper());
		handler.listType = listType;
		return handler;
	}

	class MessageHandler extends Handler {
		int listType;

		public MessageHandler(Looper looper) {
			super(looper);
		}

		public void handleMessage(Message msg) {
			if (ProgressDialogs.isShowings()) {
				ProgressDialogs.clones();
			}
			// Only replies tagged 100 are handled, the value every request here sends.
			if (msg.arg2 == 100) {
				if (msg.arg1 == 1) {// 上线
					try {
						JSONObject jsonObject = new JSONObject(msg.obj
								.toString());
						// A status of 0 shows an error and leaves both lists untouched; any other
						// status is treated as success.
						if (jsonObject.getInt("status") == 0) {
							Toast.makeText(MainShareActivity.this, R.string.net_error, Toast.LENGTH_LONG)
									.show();
						} else {
							// The target list is the tab the request was sent for, not the tab
							// shown when the reply is handled.
							if(listType == 1)
								tab1List.clear();
							if(listType == 2)
								tab2List.clear();
							// Each entry of data.module becomes a MainShareBan built from its id,
							// title and pic fields; a missing or empty array leaves the target
							// list cleared, so that tab shows an empty grid.
							JSONArray sList = jsonObject.getJSONObject("data")
									.optJSONArray("module");
							if (sList != null && sList.length() != 0) {
								for (int i = 0; i < sList.length(); i++) {
									MainShareBan mainshare = new MainShareBan();
									JSONObject s = sList.optJSONObject(i);
									mainshare.setId(s.optString("id"));
									mainshare.setName(s.optString("title"));
									mainshare.setImageurl(s.optString("pic"));
									if(listType == 1)
										tab1List.add(mainshare);
									if(listType == 2)
										tab2List.add(mainshare);
								}
							}
							// The grid is redrawn even when the reply belongs to the other tab,
							// because the adapter reads whichever list type selects.
							mMainShareAdapter.notifyDataSetChanged();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(MainShareActivity.this, R.string.net_error, Toast.LENGTH_LONG).show();
					}
				} else {// 掉线
					Toast.makeText(MainShareActivity.this, R.string.net_error, Toast.LENGTH_LONG)
							.show();
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		MyApplication.listactivity.remove(this);
		super.onDestroy();
	}
}
