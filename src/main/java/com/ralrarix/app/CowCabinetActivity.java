/*
 * Shows a two-level picker: a grid of top-level places loaded on resume and, once one is tapped, a
 * second grid of the sub-areas under it. Both requests go through ConnUtil.getCityList with the
 * shared MessageHandler. The handler closes the progress dialog, tells the replies apart by
 * message.arg2 (100 for the first grid, 200 for the second) and fills provinceCityList or
 * provinceCityList2 from the data.info array. The two adapters read those lists directly, and
 * clickPosition and clickPosition2 track the highlighted cell in each grid.
 */
package com.ralrarix.app;

import android.content.Context;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrarix.app.bean.ProvinceCity;
import com.ralrarix.app.dao.manage.MainManager;
import com.ralrarix.app.other.ProgressDialogs;
import com.ralrarix.app.util.ConnUtil;
import com.ralrarix.app.util.StringUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CowCabinetActivity extends TitleActivity {

    private LinearLayout layout1;// 上层布局
    private LinearLayout layout2;// 下层布局

    private ScrollView scrollView;// 滚动布局

    private ImageView delete;
    private TextView title; // 大标题

    private GridView gv1;// 省市GV
    private GridView gv2;// 地区GV

    private MyAdapter1 myAdapter1;// 省市Adapter
    private MyAdapter2 myAdapter2;// 地区Adapter

    /**
     * Filled by the arg2 100 reply; MyAdapter1 reads this list directly, so any change to it must
     * be followed by myAdapter1.notifyDataSetChanged().
     */
    private ArrayList<ProvinceCity> provinceCityList = new ArrayList<ProvinceCity>();// 省市集合
    /**
     * Holds the sub-areas of the item last tapped in gv1; the arg2 200 reply empties it before
     * refilling.
     */
    private ArrayList<ProvinceCity> provinceCityList2 = new ArrayList<ProvinceCity>();// 地区集合

    private MessageHandler messageHandler;

    private String province = "浙江省";
    /**
     * Set to the tapped first-grid name just before the sub-area request is sent.
     */
    private String city;// 城市名
    /**
     * Set by a tap in gv2 and reset to null whenever a new sub-area reply arrives, so it never
     * names an entry from an older list.
     */
    private String area;// 地区名

    /**
     * Index of the highlighted cell in gv1; -1 matches no position, so every cell is drawn gray.
     */
    private int clickPosition = -1;
    /**
     * Reset to -1 on every tap in gv1, so an old index such as 3 cannot highlight the fourth cell
     * of the next, unrelated area list.
     */
    private int clickPosition2 = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cowcabinet);

        // The handler is bound to the main looper, so handleMessage runs on the UI thread and can
        // update the adapters and views.
        messageHandler = new MessageHandler(Looper.getMainLooper());

        layout1 = (LinearLayout) findViewById(R.id.layout);
        layout2 = (LinearLayout) findViewById(R.id.soapRela);
        scrollView = (ScrollView) findViewById(R.id.scrollview);

        delete = (ImageView) findViewById(R.id.ivRight);
        title = (TextView) findViewById(R.id.mainTitleTxt);

        gv1 = (GridView) findViewById(R.id.gv1);
        gv2 = (GridView) findViewById(R.id.gv2);

        // The adapters are attached while both lists are still empty; getCount returns 0 until a
        // reply fills them.
        myAdapter1 = new MyAdapter1(CowCabinetActivity.this);// 省市Adapter
        myAdapter2 = new MyAdapter2(CowCabinetActivity.this);// 地区Adapter

        gv1.setAdapter(myAdapter1);// 省市
        gv2.setAdapter(myAdapter2);// 地区

        delete.setOnClickListener(new onAllClickListener());
        title.setOnClickListener(new onAllClickListener());

    }

    @Override
    protected void onResume() {
        super.onResume();

        // The first list is requested only while it is empty, so coming back to a screen that has
        // already loaded does not fetch it again.
        if (provinceCityList == null || provinceCityList.size() <= 0) {
            // The dialog is opened only if none is showing, so a resume while a request is pending
            // does not stack a second one.
            if (!ProgressDialogs.isShow()) {
                // 显示进度条
                ProgressDialogs.commonDialog(CowCabinetActivity.this);
            }
            // The 100 passed here is the value the handler expects in message.arg2 for the
            // first-grid branch.
            ConnUtil.getCityList(
                    MainManager.getInstance(this).getPushindex(), 2, "12596",
                    100, messageHandler);// 省市
        }
    }

    /**
     * Caches the one TextView of a recycled cell; both adapters share it because both inflate
     * proivince_city_item.
     */
    private static class CategoryViewHolder {
        TextView tv;
    }

    class MessageHandler extends Handler {
        public MessageHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message message) {
            // The dialog is closed before the reply is examined, so it goes away on failures too.
            if (ProgressDialogs.isShow()) {
                ProgressDialogs.clones();
            }
            // In both branches, arg1 of 1 means obj holds the reply text to parse; any other arg1
            // only shows the short error toast.
            if (message.arg2 == 100) {
                if (message.arg1 == 1) {
                    try {
                        JSONObject jsonObject = new JSONObject(message.obj
                                .toString());
                        Log.e("jsonObject", jsonObject.toString());
                        // getInt throws JSONException when status is missing, which lands in the
                        // catch; a status of 0 shows the long toast instead.
                        int status = jsonObject.getInt("status");
                        if (status == 0) {// 0为错误
                            Toast.makeText(CowCabinetActivity.this, R.string.errornum,
                                    Toast.LENGTH_LONG).show();
                        } else {
                            // A missing data object throws into the catch, while optJSONArray
                            // yields null when info is absent or not an array.
                            JSONObject data = jsonObject
                                    .getJSONObject("data");
                            Log.e("", "data:" + data);
                            JSONArray list = data.optJSONArray("info");
                            // An empty or absent info array leaves the previous list and layout1's
                            // visibility as they were.
                            if (list != null && list.length() != 0) {
                                provinceCityList.clear();
                                for (int i = 0; i < list.length(); i++) {
                                    JSONObject s = list.optJSONObject(i);
                                    ProvinceCity pc = new ProvinceCity();
                                    // optString turns a missing id or name into an empty string
                                    // rather than throwing.
                                    pc.setId(s.optString("id"));
                                    pc.setName(s.optString("name"));
                                    provinceCityList.add(pc);
                                }
                                myAdapter1.notifyDataSetChanged();
                                // layout1 is made visible only once at least one item has arrived.
                                layout1.setVisibility(View.VISIBLE);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(CowCabinetActivity.this, R.string.errornum, Toast.LENGTH_SHORT)
                                .show();
                    }
                } else {
                    Toast.makeText(CowCabinetActivity.this, R.string.errornum, Toast.LENGTH_SHORT)
                            .show();
                }
            }

            // Sub-area reply, which is only requested by a tap in gv1.
            if (message.arg2 == 200) {
                if (message.arg1 == 1) {
                    try {
                        JSONObject jsonObject = new JSONObject(message.obj
                                .toString());
                        Log.e("jsonObject", jsonObject.toString());
                        int status = jsonObject.getInt("status");
                        if (status == 0) {
                            Toast.makeText(CowCabinetActivity.this, R.string.errornum,
                                    Toast.LENGTH_LONG).show();
                        } else {
                            JSONObject data = jsonObject
                                    .getJSONObject("data");
                            Log.e("", "data:" + data);
                            JSONArray list = data.optJSONArray("info");
                            // Unlike the province list, old areas are always dropped; the grid is
                            // refilled only when the reply carries at least one item.
                            provinceCityList2.clear();
                            // The chosen area belonged to the old list, so it is cleared with it;
                            // the notify empties the grid even if this reply has no items.
                            area = null;
                            myAdapter2.notifyDataSetChanged();
                            if (list != null && list.length() != 0) {
                                for (int i = 0; i < list.length(); i++) {
                                    JSONObject s = list.optJSONObject(i);
                                    ProvinceCity pc = new ProvinceCity();
                                    pc.setId(s.optString("id"));
                                    pc.setName(s.optString("name"));
                                    provinceCityList2.add(pc);
                                }
                                // layout2 first appears with the first non-empty sub-area reply.
                                layout2.setVisibility(View.VISIBLE);
                                myAdapter2.notifyDataSetChanged();
                                // The scroll is posted so it runs after the layout pass that sizes
                                // gv2 for its new cells; scrolling at once would use the old
                                // height.
                                scrollView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        scrollView
                                                .fullScroll(ScrollView.FOCUS_DOWN);
                                    }
                                });
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(CowCabinetActivity.this, R.string.errornum, Toast.LENGTH_SHORT)
                                .show();
                    }
                } else {
                    Toast.makeText(CowCabinetActivity.this, R.string.errornum, Toast.LENGTH_SHORT)
                            .show();
                }
            }
        }
    }

    /**
     * Adapter for gv1; it reads the activity's provinceCityList and clickPosition rather than
     * keeping its own copy.
     */
    public class MyAdapter1 extends BaseAdapter {
        private Context context;
        private LayoutInflater mInflater;

        public MyAdapter1(Context context) {
            this.context = context;
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // Returns 0 for an empty list, which also keeps getView from being called with no
            // data.
            return (null != provinceCityList && provinceCityList.size() > 0) ? provinceCityList
                    .size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return (null != provinceCityList && provinceCityList.size() > 0) ? provinceCityList
                    .get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            CategoryViewHolder holder;
            // A new cell is inflated only when the grid has no view to recycle; otherwise the
            // cached holder is reused.
            if (convertView == null) {
                holder = new CategoryViewHolder();
                convertView = mInflater
                        .inflate(R.layout.proivince_city_item, null);
                holder.tv = (TextView) convertView.findViewById(R.id.tv);
                convertView.setTag(holder);
            } else {
                holder = (CategoryViewHolder) convertView.getTag();
            }

            if (null != provinceCityList && provinceCityList.size() > 0) {
                // First-grid names pass through StringUtil.ToDBC here, while MyAdapter2 shows its
                // names unchanged.
                holder.tv.setText(StringUtil.ToDBC(provinceCityList.get(
                        position).getName()));
                // A new listener is set on every bind because the captured position changes when a
                // view is recycled for another cell.
                holder.tv.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // For a tap on position 2: city takes that name, clickPosition becomes 2,
                        // clickPosition2 becomes -1, the grid redraws with cell 2 highlighted, and
                        // the sub-area request follows.
                        city = provinceCityList.get(position).getName();
                        clickPosition = position;
                        clickPosition2 = -1;
                        notifyDataSetChanged();
                        if (!ProgressDialogs.isShow()) {
                            // 显示进度条
                            ProgressDialogs
                                    .commonDialog(CowCabinetActivity.this);
                        }
                        // The item's id is sent with 200, which comes back as arg2 and routes the
                        // reply into provinceCityList2.
                        ConnUtil.getCityList(
                                MainManager.getInstance(
                                        CowCabinetActivity.this)
                                        .getPushindex(), 3, provinceCityList
                                        .get(position).getId(), 200,
                                messageHandler);
                    }
                });

                // Both branches set the background and text colour, so a recycled view that was
                // highlighted before is reset to gray.
                if (clickPosition == position) {

                    holder.tv.setBackgroundDrawable(getResources().getDrawable(
                            R.drawable.nextbtn));
                    holder.tv.setTextColor(getResources().getColor(
                            R.color.white_color));
                } else {

                    holder.tv.setBackgroundDrawable(getResources().getDrawable(
                            R.drawable.menu_graybk_selector));
                    holder.tv.setTextColor(getResources().getColor(
                            R.color.black_color));
                }
            }

            return convertView;
        }

    }

    /**
     * Adapter for gv2, built like MyAdapter1 but reading provinceCityList2 and clickPosition2.
     */
    public class MyAdapter2 extends BaseAdapter {
        private Context context;
        private LayoutInflater mInflater;

        public MyAdapter2(Context context) {
            this.context = context;
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return (null != provinceCityList2 && provinceCityList2.size() > 0) ? provinceCityList2
                    .size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return (null != provinceCityList2 && provinceCityList2.size() > 0) ? provinceCityList2
                    .get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            CategoryViewHolder holder;
            if (convertView == null) {
                holder = new CategoryViewHolder();
                convertView = mInflater
                        .inflate(R.layout.proivince_city_item, null);
                holder.tv = (TextView) convertView.findViewById(R.id.tv);
                convertView.setTag(holder);
            } else {
                holder = (CategoryViewHolder) convertView.getTag();
            }

            if (null != provinceCityList2 && provinceCityList2.size() > 0) {
                holder.tv.setText(provinceCityList2.get(position).getName());
                // The id goes in the TextView's own tag; the holder sits in the tag of
                // convertView, so the two do not clash.
                holder.tv.setTag(provinceCityList2.get(position).getId());
                holder.tv.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // A tap here only records the area and moves the highlight; no request is
                        // sent.
                        area = provinceCityList2.get(position).getName();
                        clickPosition2 = position;
                        notifyDataSetChanged();
                    }
                });

                if (clickPosition2 == position) {

                    holder.tv.setBackgroundDrawable(getResources().getDrawable(
                            R.drawable.nextbtn));
                    holder.tv.setTextColor(getResources().getColor(
                            R.color.white_color));
                } else {
                    holder.tv.setBackgroundDrawable(getResources().getDrawable(
                            R.drawable.menu_graybk_selector));
                    holder.tv.setTextColor(getResources().getColor(
                            R.color.black_color));
                }
            }

            return convertView;
        }

    }

    class onAllClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {

            }

        }
    }
}
