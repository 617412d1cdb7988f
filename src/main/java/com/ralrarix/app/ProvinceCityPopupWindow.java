/*
 * Lets the user pick a province, then a city, then an area from lists fetched one level at a time,
 * and hands the picks back to the caller. loadData asks ConnUtil for one level's entries under a
 * parent id. MessageHandler gets the JSON reply on the main thread, refills provinceCityList,
 * highlights the tab for that level and moves provinceCity one level on. The item click listener
 * stores each pick in a Bundle and then either requests the next level or, after an area pick,
 * sets result 200 and finishes. The three tabs jump back to an earlier level.
 */
package com.ralrarix.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrarix.app.bean.ProvinceCity;
import com.ralrarix.app.dao.manage.MainManager;
import com.ralrarix.app.util.ConnUtil;
import com.umeng.socialize.utils.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProvinceCityPopupWindow extends Activity implements View.OnClickListener {
	private final String TAG = "ProvinceCityPopupWindow";
	private Context mSelf;
	private TextView province,city,area,select_text;
	private LinearLayout select_text_layout;
	/**
	 * Passed to every request and checked against msg.arg2, so the handler acts only on replies
	 * tagged with this value.
	 */
	private int flag = 100;
	private ListView listView;
	private ArrayList<ProvinceCity> provinceCityList = new ArrayList<ProvinceCity>();
	private BaseAdapter adapter;
	private final int provinceL = 1, cityL = 2, aresL = 3;
	/**
	 * Before a reply, the level being requested; after a reply, one more than the level shown, so
	 * item clicks see 2, 3 or 4.
	 */
	private int provinceCity = provinceL;
	private String mId = "",mName = "";
	private MessageHandler messageHandler;
	private int provinceId,cityId,areaId;
	private String provinceStr = "", cityStr = "", areaStr = "";
	private Intent intentData;
	private Bundle bd;


	class MessageHandler extends Handler {
		public MessageHandler(Looper mainLooper) {
			super(mainLooper);
		}

		@Override
		public void handleMessage(Message msg) {
			// A reply whose arg1 is not 1 shows the same toast as a status of 0.
			if (msg.arg2 == flag) {
				if (msg.arg1 == 1) {
					try {
						JSONObject jsonObject = new JSONObject(msg.obj.toString());
						int status = jsonObject.getInt("status");
						Log.e(TAG, "status:" + status);
						if (status == 0) {
							Toast.makeText(mSelf, 2131492973, Toast.LENGTH_LONG).show();
						} else {
							JSONObject json = jsonObject.getJSONObject("data");
							Log.e(TAG, "data:" + json);
							// The level comes from the server, not from what was requested, so the
							// tab highlight and the next request follow the reply.
							provinceCity = Integer.parseInt(json.optString("level"));
							setBackground();
							// next level to request once an item is picked
							provinceCity = provinceCity + 1;

							JSONArray list = json.optJSONArray("info");
							// A missing or empty info array leaves the list empty.
							provinceCityList.clear();
							if(list!=null && list.length() != 0){
								for(int i = 0;i < list.length(); i++){
									JSONObject s = list.optJSONObject(i);
									ProvinceCity pc = new ProvinceCity();
									pc.setId(s.optString("id"));
									pc.setName(s.optString("name"));
									provinceCityList.add(pc);
								}
							}
							// Scrolls back to the top so a new, shorter list does not open partway
							// down.
							setListViewPos(0);
							adapter.notifyDataSetChanged();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					Toast.makeText(mSelf, 2131492973, Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initView must run first, because initListener uses the tabs and initData needs listView
		// and messageHandler.
		setContentView(2130903250);
		initView();
		initListener();
		initData();
	}

	private void initView(){
		mSelf = this;
		Looper mainLooper = Looper.getMainLooper();
		messageHandler = new MessageHandler(mainLooper);

		province = (TextView) findViewById(R.id.top_province);
		select_text_layout = (LinearLayout) findViewById(R.id.select_text_layout);
		select_text = (TextView) findViewById(R.id.select_text);
		city = (TextView) findViewById(R.id.top_city);
		area = (TextView) findViewById(R.id.top_area);
		listView = (ListView) findViewById(R.id.top_list);
	}

	private void initListener(){
		province.setOnClickListener(this);
		city.setOnClickListener(this);
		area.setOnClickListener(this);
	}

	private void initData(){
		adapter = new ProvinceAdapter(this);
		listView.setAdapter(adapter);
		loadData(provinceCity,mId);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Reads provinceCityList directly, because the adapter's getItem always returns
				// null.
				mId = provinceCityList.get(position).getId();
				mName = provinceCityList.get(position).getName();
				// Created once, so the Bundle gathers the province, city and area keys across
				// picks; picking at the same level again overwrites them.
				if(intentData == null){
					intentData = new Intent();
					bd = new Bundle();
				}

				switch (provinceCity) {
				case 2://a province was picked
					provinceId = Integer.parseInt(mId);
					provinceStr = mName;
					bd.putInt("province_id",provinceId);
					bd.putString("province_str",provinceStr);
					break;

				case 3://a city was picked
					cityId = Integer.parseInt(mId);
					cityStr = mName;
					bd.putInt("city_id",cityId);
					bd.putString("city_str",cityStr);
					break;

				case 4://an area was picked
					areaId = Integer.parseInt(mId);
					areaStr = mName;
					bd.putInt("area_id",areaId);
					bd.putString("area_str",areaStr);
					break;

				default:
					break;
				}

				select_text_layout.setVisibility(View.VISIBLE);
				select_text.setText(provinceStr + cityStr + areaStr);
				// Only an area pick, where provinceCity is 4, ends the screen; any lower level
				// requests the children of the picked id.
				if(provinceCity>3){
					intentData.putExtras(bd);
					setResult(200, intentData);
					finish();
				}else{
					loadData(provinceCity,mId);
				}
			}
		});
	}


	private void loadData(int level, String id) {
		ConnUtil.getCityList(MainManager.getInstance(this).getPushindex(), level, id, flag, messageHandler);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_province:
			provinceStr = "";
			cityStr = "";
			areaStr = "";
			cityId = 0;
			// Clearing cityId makes the city and area tabs show their toasts until a city is
			// picked again.
			provinceCity = 1;
			loadData(provinceCity,mId);
			break;

		case R.id.top_city:
			if(cityId!=0){
				cityStr = "";
				areaStr = "";
				// Level 2 lists the cities under provinceId; the reply raises provinceCity to 3,
				// so the next pick is stored as a city.
				provinceCity = provinceL + 1;
				loadData(provinceCity,String.valueOf(provinceId));
			}else{
				Toast.makeText(mSelf, "请先选择省！", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.top_area:
			// Reloads the area list under cityId, but only after cityId has been set by a city
			// pick.
			if(cityId != 0) {
				areaStr = "";
				provinceCity = provinceL + 2;
				loadData(provinceCity,String.valueOf(cityId));
			}else{
				Toast.makeText(mSelf, "请先选择省和市！", Toast.LENGTH_SHORT).show();
			}
			break;

		default:
			break;
		}
	}


	public void setBackground() {
		// Every tab is reset first, so only the tab for the current level stays highlighted; a
		// level outside 1 to 3 leaves none highlighted.
		province.setBackgroundResource(2131230775);
		city.setBackgroundResource(2131230775);
		area.setBackgroundResource(2131230775);
		switch (provinceCity) {
			case 1:
				province.setBackgroundResource(2131230722);
				break;
			case 2:
				city.setBackgroundResource(2131230722);
				break;
			case 3:
				area.setBackgroundResource(2131230722);
				break;
		}
	}


	public class ProvinceAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private Context context;

		public ProvinceAdapter(Context context) {
			this.context = context;
			mInflater = LayoutInflater.from(this.context);
		}

		@Override
		public int getCount() {
			// Returns 0 for an empty list, so the ListView shows nothing rather than asking for
			// rows.
			return provinceCityList != null && provinceCityList.size() > 0 ? provinceCityList.size() : 0;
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
			ViewHolder holder;
			// Inflates a row only when none is recycled; reused rows keep their ViewHolder in the
			// view tag to skip findViewById.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(2130903249, null);
				holder.name = (TextView) convertView.findViewById(R.id.sort_item_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if (provinceCityList != null && provinceCityList.size() > 0) {
				ProvinceCity pc = provinceCityList.get(position);
				holder.name.setText(pc.getName());
			}
			return convertView;
		}
	}


	private static class ViewHolder {
		TextView name;
	}


    /**
     * Closes the screen on any touch that the views do not consume; no result is set on this path.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
		finish();
        return super.onTouchEvent(event);
    }
	private void setListViewPos(int pos) {
		// smoothScrollToPosition exists only from API level 8, so older devices jump to the
		// position instead.
		if (Build.VERSION.SDK_INT >= 8) {
			listView.smoothScrollToPosition(pos);
		} else {
			listView.setSelection(pos);
		}
	}
}
