/*
 * Lets the user narrow a car maker, passed in the "car_id" and "car_name" extras, down to a model,
 * a displacement and a year in three cascading grids, and returns the chosen names. Each level is
 * fetched through loadData with the same request code. The handler picks the grid to fill from
 * isflag, which a click sets to the next level just before calling loadData. Each adapter reads
 * its own list field directly, so the handler swaps in a new list and notifies that adapter.
 * Confirm returns name1 to name3 with RESULT_OK; cancel returns RESULT_CANCELED.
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
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrarix.app.dao.manage.MainManager;
import com.ralrarix.app.dao.manage.UserInfoManager;
import com.ralrarix.app.gson.bean.SimpleBean;
import com.ralrarix.app.other.ProgressDialogs;
import com.ralrarix.app.util.ConnUtil;
import com.ralrarix.app.util.StringUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScreenCarTypeActivity extends SwipeBackActivity  {
	/** 车厂id */
	private String id;
	/** 车厂名称 */
	private String name;
	/**
	 * Bound to the main looper so replies update the grids on the UI thread.
	 */
	private MessageHandler messageHandler;

    private TextView tv_name;

    private ScrollView scrollView;

    /** 车型 */
	private LinearLayout layout1;
	private TextView tv1;
	/**车型名称  */
	private String name1;

	/** 排量 */
	private LinearLayout layout2;
	private TextView tv2;
	/** 排量名称 */
	private String name2;

	/** 年份 */
	private LinearLayout layout3;
	private TextView tv3;
	/** 年份名称 */
	private String name3;

	/** 车型适配器 */
	private MyAdapter1 myAdapter1;
	private GridView gv1;
	/**
	 * Starts empty so the model grid draws nothing before the first reply; the handler replaces
	 * this reference rather than filling it.
	 */
	private ArrayList<SimpleBean> sbList1 = new ArrayList<SimpleBean>();
	/** 排量适配器 */
	private MyAdapter2 myAdapter2;
	private GridView gv2;
	private ArrayList<SimpleBean> sbList2 = new ArrayList<SimpleBean>();
	/** 年份适配器 */
	private MyAdapter3 myAdapter3;
	private GridView gv3;
	private ArrayList<SimpleBean> sbList3 = new ArrayList<SimpleBean>();

	/** 当前加载的层级：1车型 2排量 3年份 */
	private int isflag = 1;
	/** 通用 */
	private ArrayList<SimpleBean> sbList = null;
	/** 确定 */
	private TextView yes;
	/** 取消 */
	private TextView no;

	/**
	 * Index of the highlighted cell in each grid, with -1 meaning nothing is chosen; each adapter
	 * compares its index with the bound position in getView.
	 */
	private int clickPosition = -1;
	private int clickPosition2 = -1;
	private int clickPosition3 = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// ConnUtil.settitlebg runs before setContentView. initView must run before loadData
		// because it reads id from the intent and creates messageHandler, which loadData hands to
		// ConnUtil.
		super.onCreate(savedInstanceState);
		ConnUtil.settitlebg(this);
		setContentView(R.layout.car_scree);
		initView();
		// isflag is still 1 here, so the first reply fills the model grid.
		loadData(id);
	}

	private void initView() {
		id = getIntent().getStringExtra("car_id");
		name = getIntent().getStringExtra("car_name");
		messageHandler = new MessageHandler(Looper.getMainLooper());

        tv_name = (TextView) findViewById(R.id.screecar_name);

        scrollView = (ScrollView) findViewById(R.id.scrollView);

		layout1 = (LinearLayout) findViewById(R.id.layout_scc_1);
		layout2 = (LinearLayout) findViewById(R.id.layout_scc_2);
		layout3 = (LinearLayout) findViewById(R.id.layout_scc_3);
		tv1 = (TextView) findViewById(R.id.screecar1);
		tv2 = (TextView) findViewById(R.id.screecar2);
		tv3 = (TextView) findViewById(R.id.screecar3);

		yes = (TextView) findViewById(R.id.screecar_yes);
		no = (TextView) findViewById(R.id.screecar_no);

		gv1 = (GridView) findViewById(R.id.gview_scc_1);
		gv2 = (GridView) findViewById(R.id.gview_scc_2);
		gv3 = (GridView) findViewById(R.id.gview_scc_3);
		// All three adapters are bound now while their lists are empty, and are only refreshed
		// when replies arrive.
		myAdapter1 = new MyAdapter1(ScreenCarTypeActivity.this);
		gv1.setAdapter(myAdapter1);
		myAdapter2 = new MyAdapter2(ScreenCarTypeActivity.this);
		gv2.setAdapter(myAdapter2);
		myAdapter3 = new MyAdapter3(ScreenCarTypeActivity.this);
		gv3.setAdapter(myAdapter3);

		tv1.setText("车型");
		tv2.setText("排量");
		tv3.setText("年份");

        tv_name.setText(name);

        yes.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A level the user never picked is put as a null extra.
				Intent intent = new Intent();
				intent.putExtra("name1", name1);
				intent.putExtra("name2", name2);
				intent.putExtra("name3", name3);
				setResult(RESULT_OK, intent);
				finish();
			}
		});

		no.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
	}

	/**
	 * id is the maker id on the first call and the tag id of the tapped cell afterwards.
	 */
	public void loadData(String id) {
		// Opens the shared progress dialog only if none is showing; the handler closes it when the
		// reply arrives.
		if (!ProgressDialogs.isShow()) {
			ProgressDialogs.commonDialog(ScreenCarTypeActivity.this);
		}
		String userid = UserInfoManager.getInstance(this).getUserid();
		String cityid = MainManager.getInstance(ScreenCarTypeActivity.this)
				.getPushindex();
		if (userid.equals("")) {
			userid = "0";
		}
		// Code 100 comes back in arg2. The reply does not carry its level, so routing depends on
		// isflag's value when the reply arrives.
		ConnUtil.getCarInfo(userid, cityid, id, messageHandler, 100);
	}

	/**
	 * Caches the cell's TextView in the recycled convertView's tag, so findViewById runs once per
	 * inflated cell.
	 */
	private static class CategoryViewHolder {
		TextView tv;
	}

	class MessageHandler extends Handler {
		public MessageHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			// A reply with code 100 closes the dialog, if one is showing, before any outcome is
			// checked.
			if (msg.arg2 == 100) {
				if (ProgressDialogs.isShowings()) {
					ProgressDialogs.clones();
				}
				if (msg.arg1 == 1) {
					try {
						JSONObject jsonObject = new JSONObject(
								msg.obj.toString());
						int status = jsonObject.getInt("status");
						// Status 0 only shows a toast; any other status is read as data.
						if (status == 0) {
							Toast.makeText(ScreenCarTypeActivity.this,
									2131492973, Toast.LENGTH_LONG).show();
						} else {
							// A fresh list is built for each reply, so a later reply never mutates
							// the list held by an earlier level.
							sbList = new ArrayList<SimpleBean>();
							JSONObject json = jsonObject.getJSONObject("data");

							Log.e("", "data:" + json);
							JSONArray sList = json.optJSONArray("list");
							if (sList.length() != 0) {
								for (int i = 0; i < sList.length(); i++) {
									SimpleBean sb = new SimpleBean();
									JSONObject s = sList.optJSONObject(i);
									sb.setId(s.optString("id"));
									sb.setName(s.optString("name"));
									sbList.add(sb);
								}
							}
							// An empty reply leaves all grids and lists unchanged, so a level that
							// a click just hid stays hidden.
							if (sbList != null && sbList.size() > 0) {
								// Example: after a model tap isflag is 2, so the reply becomes
								// sbList2 and the displacement grid is shown.
								if (isflag == 1) {
									layout1.setVisibility(LinearLayout.VISIBLE);
									sbList1 = sbList;
									myAdapter1.notifyDataSetChanged();
								} else if (isflag == 2) {
									layout2.setVisibility(LinearLayout.VISIBLE);
									sbList2 = sbList;
									myAdapter2.notifyDataSetChanged();

									// fullScroll is posted so it runs after the newly shown grid
									// has been laid out; run at once, the scroll range would not
									// yet include that grid.
									scrollView.post(new Runnable() {
										@Override
										public void run() {
											scrollView.fullScroll(ScrollView.FOCUS_DOWN);
										}
									});
								} else if (isflag == 3) {
									layout3.setVisibility(LinearLayout.VISIBLE);
									sbList3 = sbList;
									myAdapter3.notifyDataSetChanged();

									scrollView.post(new Runnable() {
										@Override
										public void run() {
											scrollView.fullScroll(ScrollView.FOCUS_DOWN);
										}
									});
								}
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(ScreenCarTypeActivity.this, 2131492973,
								Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(ScreenCarTypeActivity.this, 2131492973,
							Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	public class MyAdapter1 extends BaseAdapter {
		private Context context;
		private LayoutInflater mInflater;//得到一个LayoutInfLater对象用来导入布局

		/* 构造函数 */
		public MyAdapter1(Context context) {
			this.context = context;
			mInflater = LayoutInflater.from(this.context);
		}

		@Override
		public int getCount() {
			// Reports 0 while the list is null or empty, so the grid draws no cells.
			return sbList1 != null && sbList1.size() > 0 ? sbList1.size() : 0;
		}

		/**
		 * 获取item选项
		 */
		@Override
		public Object getItem(int pos) {
			return sbList1 != null && sbList1.size() > 0 ? sbList1.get(pos)
					: null;
		}

		/**
		 * 获取item选项的ID
		 */
		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressWarnings("null")
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			CategoryViewHolder holder = null;
			if (convertView == null) {
				holder = new CategoryViewHolder();
				convertView = mInflater.inflate(R.layout.item_grid, null);
				holder.tv = (TextView) convertView.findViewById(R.id.tv_item);
				convertView.setTag(holder);
			} else {
				holder = (CategoryViewHolder) convertView.getTag();
			}

			// Text, tag, listener and colours are set on each bind, because a recycled view still
			// carries the state of the cell it showed before.
			if (sbList1 != null && sbList1.size() > 0) {
				// Only this grid passes names through StringUtil.ToDBC before showing them; name1
				// still stores the unconverted name.
				holder.tv.setText(StringUtil.ToDBC(sbList1.get(position)
						.getName()));
				// The tag holds the item id, which the click listener reads back and passes to
				// loadData.
				holder.tv.setTag(sbList1.get(position).getId());

				holder.tv.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// A model pick clears the lower picks and their highlights, redraws this
						// grid, then requests displacements for the model with isflag set to 2.
						name1 = sbList1.get(position).getName();
						clickPosition = position;
						name2 = null;
						name3 = null;
						clickPosition2 = -1;
						clickPosition3 = -1;
						notifyDataSetChanged();
						isflag = 2;
						loadData(String.valueOf(v.getTag()));
						// Hides the displacement and year grids left from an earlier pick; the
						// displacement grid is shown again when the coming response fills it.
						layout2.setVisibility(View.GONE);
						layout3.setVisibility(View.GONE);
					}
				});

				// The selected cell gets sign_detils2 with title_bg text; the others get clear1
				// with font_cp_bg.
				if (clickPosition == position) {
					holder.tv.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.sign_detils2));
					holder.tv.setTextColor(getResources().getColor(
							R.color.title_bg));
				} else {
					holder.tv.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.clear1));
					holder.tv.setTextColor(getResources().getColor(
							R.color.font_cp_bg));
				}
			}


			return convertView;
		}
	}

	public class MyAdapter2 extends BaseAdapter {
		private Context context;
		private LayoutInflater mInflater;//得到一个LayoutInfLater对象用来导入布局

		/* 构造函数 */
		public MyAdapter2(Context context) {
			this.context = context;
			mInflater = LayoutInflater.from(this.context);
		}

		@Override
		public int getCount() {
			return sbList2 != null && sbList2.size() > 0 ? sbList2.size() : 0;
		}

		/**
		 * 获取item选项
		 */
		@Override
		public Object getItem(int pos) {
			return sbList2 != null && sbList2.size() > 0 ? sbList2.get(pos)
					: null;
		}

		/**
		 * 获取item选项的ID
		 */
		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressWarnings("null")
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			CategoryViewHolder holder = null;
			if (convertView == null) {
				holder = new CategoryViewHolder();
				convertView = mInflater.inflate(R.layout.item_grid, null);
				holder.tv = (TextView) convertView.findViewById(R.id.tv_item);
				convertView.setTag(holder);
			} else {
				holder = (CategoryViewHolder) convertView.getTag();
			}

			if (sbList2 != null && sbList2.size() > 0) {
				// Names are shown as received, without the conversion the model grid applies.
				holder.tv.setText(sbList2.get(position).getName());
				holder.tv.setTag(sbList2.get(position).getId());
				holder.tv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// A displacement pick clears only the year pick, then requests years with
						// isflag set to 3.
						name2 = sbList2.get(position).getName();
						clickPosition2 = position;
						name3 = null;
						clickPosition3 = -1;
						notifyDataSetChanged();
						isflag = 3;
						loadData(String.valueOf(v.getTag()));
						// Hides the year grid left from an earlier pick; the coming response shows
						// it again when it fills it.
						layout3.setVisibility(View.GONE);
					}
				});

				// Same highlight rule as the model grid, keyed on clickPosition2.
				if (clickPosition2 == position) {
					holder.tv.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.sign_detils2));
					holder.tv.setTextColor(getResources().getColor(
							R.color.title_bg));
				} else {
					holder.tv.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.clear1));
					holder.tv.setTextColor(getResources().getColor(
							R.color.font_cp_bg));
				}
			}

			return convertView;
		}
	}

	public class MyAdapter3 extends BaseAdapter {
		private Context context;
		private LayoutInflater mInflater;//得到一个LayoutInfLater对象用来导入布局

		/* 构造函数 */
		public MyAdapter3(Context context) {
			this.context = context;
			mInflater = LayoutInflater.from(this.context);
		}

		@Override
		public int getCount() {
			return sbList3 != null && sbList3.size() > 0 ? sbList3.size() : 0;
		}


		/**
		 * 获取item选项
		 */
		@Override
		public Object getItem(int pos) {
			return sbList3 != null && sbList3.size() > 0 ? sbList3.get(pos)
					: null;
		}

		/**
		 * 获取item选项的ID
		 */
		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressWarnings("null")
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			CategoryViewHolder holder = null;
			if (convertView == null) {
				holder = new CategoryViewHolder();
				convertView = mInflater.inflate(R.layout.item_grid, null);
				holder.tv = (TextView) convertView.findViewById(R.id.tv_item);
				convertView.setTag(holder);
			} else {
				holder = (CategoryViewHolder) convertView.getTag();
			}

			if (sbList3 != null && sbList3.size() > 0) {
				holder.tv.setText(sbList3.get(position).getName());
				holder.tv.setTag(sbList3.get(position).getId());
				holder.tv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Year is the last level: a pick only records name3 and redraws the
						// highlight, with no further request.
						name3 = sbList3.get(position).getName();
						clickPosition3 = position;
						notifyDataSetChanged();
					}
				});

				// Same highlight rule as the other grids, keyed on clickPosition3.
				if (clickPosition3 == position) {
					holder.tv.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.sign_detils2));
					holder.tv.setTextColor(getResources().getColor(
							R.color.title_bg));
				} else {
					holder.tv.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.clear1));
					holder.tv.setTextColor(getResources().getColor(
							R.color.font_cp_bg));
				}
			}

			return convertView;
		}
	}
}
