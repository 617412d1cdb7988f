/*
 * Shows the user's past discount tickets on the same activity_discount layout, with the history
 * button removed and a history title. initView calls ConnUtil.getSaleTicket with 2 where the
 * current-ticket screen passes 1, and hands over a handler bound to the main looper. handleMessage
 * closes the progress dialog and parses the JSON reply into ticketLists and ruleLists. It then
 * writes the reported count into the title and refreshes the adapter. getView draws every row on a
 * grey background, with a cover image chosen from the ticket's status.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrarix.app.bean.Rule;
import com.ralrarix.app.bean.Ticket;
import com.ralrarix.app.dao.manage.MainManager;
import com.ralrarix.app.dao.manage.UserInfoManager;
import com.ralrarix.app.other.ProgressDialogs;
import com.ralrarix.app.util.ConnUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DiscountHistoryActivity extends TitleActivity {

    private Context mSelf;
    private final String TAG = "DiscountActivity";
    private BaseAdapter mDiscountAdapter;
    private ListView mDiscountList;
    private ImageView back;
    private MessageHandler messageHandler;
    /**
     * Request code 100, checked against msg.arg2 in handleMessage; a message with any other arg2
     * only closes the dialog and is otherwise ignored.
     */
    private int flag = 100;
    private TextView title;
    private TextView history;
    /**
     * Backing list for the adapter, refilled on the main thread by handleMessage and read by
     * getView.
     */
    private ArrayList<Ticket> ticketLists = new ArrayList<Ticket>();
    private ArrayList<Rule> ruleLists = new ArrayList<Rule>();
    /**
     * Count from the reply's num field shown in the title; it is independent of the number of
     * tickets in the list.
     */
    private int sum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the same layout as the current-ticket screen; initView makes all the differences in
        // code.
        setContentView(R.layout.activity_discount);
        initView();
    }

    public void initView() {

        mSelf = this;
        Looper looper = Looper.getMainLooper();
        messageHandler = new MessageHandler(looper);
        back = (ImageView) findViewById(R.id.back);
        mDiscountList = (ListView) findViewById(R.id.discount_list);
        mDiscountList.setEmptyView(findViewById(R.id.none_data));
        history = (TextView) findViewById(R.id.bt_history);
        // GONE takes the history button out of the layout, so it uses no space, as well as hiding
        // it.
        history.setVisibility(View.GONE);
        title = (TextView) findViewById(R.id.title);
        // Title shown until the reply arrives; handleMessage then replaces it with the same label
        // followed by the count.
        title.setText("历史");
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mDiscountAdapter = new DiscountAdapter(DiscountHistoryActivity.this);
        mDiscountList.setAdapter(mDiscountAdapter);
        // A new progress dialog is opened only if none is already showing.
        if (!ProgressDialogs.isShow()) {
            ProgressDialogs.commonDialog(mSelf);
        }
        // The 2 is the only argument that differs from the current-ticket screen's call; flag is
        // passed so the reply can be matched in handleMessage.
        ConnUtil.getSaleTicket(UserInfoManager.getInstance(mSelf).getUserid(), MainManager.getInstance(mSelf).getPushindex(), UserInfoManager
                .getInstance(mSelf).getUserCode(), 2, flag, messageHandler);
    }

    public class DiscountAdapter extends BaseAdapter {

        private Context context;
        private LayoutInflater mInflater;

        public DiscountAdapter(Context context) {
            this.context = context;
            mInflater = LayoutInflater.from(this.context);
        }

        @Override
        public int getCount() {
            // Returns zero for an empty list, which makes the ListView show none_data.
            return ((ticketLists != null && ticketLists.size() > 0) ? ticketLists.size() : 0);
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

            // Row views are inflated once and cached in a ViewHolder tag; recycled rows reuse them
            // through getTag.
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.item_discount, null);
                holder.root_layout = (LinearLayout) convertView.findViewById(R.id.root_layout);
                // Unlike the current-ticket screen, this adapter also looks up the cover image,
                // which it uses as a status overlay.
                holder.cover = (ImageView) convertView.findViewById(R.id.cover);
                holder.name = (TextView) convertView.findViewById(R.id.name);
                holder.date = (TextView) convertView.findViewById(R.id.date);
                holder.scope = (TextView) convertView.findViewById(R.id.scope);
                holder.money = (TextView) convertView.findViewById(R.id.money);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            if (null != ticketLists && ticketLists.size() > 0) {
                Ticket tk = ticketLists.get(position);
                holder.name.setText(tk.getName());
                holder.date.setText("有效期至：" + tk.getExpireDt());
                holder.scope.setText("使用范围：" + tk.getDesc());
                holder.money.setText(String.valueOf(tk.getWorth()));


                // Status 1 and 2 both get the finished cover and 3 gets the overdue cover; any
                // other status sets nothing, so a recycled row keeps the cover it had before.
                if (tk.getStatus() == 1) {
                    holder.cover.setBackgroundResource(R.drawable.ticket_cover_finished);
                } else if (tk.getStatus() == 2) {
                    holder.cover.setBackgroundResource(R.drawable.ticket_cover_finished);
                } else if (tk.getStatus() == 3) {
                    holder.cover.setBackgroundResource(R.drawable.ticket_cover_overdue);
                }

            }
            // These two lines run for every row, so each history row is grey with its cover shown,
            // whatever the ticket's type.
            holder.root_layout.setBackgroundResource(R.drawable.ticket_bg_grey);
            holder.cover.setVisibility(View.VISIBLE);
            return convertView;
        }

    }

    class MessageHandler extends Handler {

        public MessageHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // The dialog is closed for any message, before the flag check, when isShow reports it;
            // inside the flag branch it is closed again when isShowings reports it, so either
            // check can lead to clones.
            if (ProgressDialogs.isShow()) {
                ProgressDialogs.clones();
            }
            if (msg.arg2 == flag) {
                if (ProgressDialogs.isShowings()) {
                    ProgressDialogs.clones();
                }
                if (msg.arg1 == 1) {
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(msg.obj.toString());
                        // A missing status makes getInt throw, which falls into the catch and the
                        // failure toast.
                        int status = jsonObject.getInt("status");
                        Log.e(TAG, "status:" + status);
                        // Only 0 counts as failure; every other status is parsed as success.
                        if (status == 0) {
                            Toast.makeText(mSelf, "网络连接失败，请重试！", Toast.LENGTH_LONG).show();
                        } else {

                            // getJSONObject throws when data is absent, which ends in the same
                            // toast; num falls back to 0 through optInt.
                            JSONObject json = jsonObject.getJSONObject("data");
                            Log.e(TAG, "data:" + json);
                            sum = json.optInt("num");
                            // For example, num 5 makes the title the history label followed by
                            // (5).
                            title.setText("历史(" + sum + ")");
                            JSONArray ticketList = json.optJSONArray("ticket");
                            // clear runs only inside this block, so a missing or empty array
                            // leaves the previous tickets untouched.
                            if (null != ticketList && ticketList.length() != 0) {
                                ticketLists.clear();
                                for (int i = 0; i < ticketList.length(); i++) {
                                    Ticket tk = new Ticket();
                                    JSONObject s = ticketList.optJSONObject(i);
                                    tk.setId(s.optString("id"));
                                    tk.setName(s.optString("name"));
                                    tk.setExpireDt(s.optString("expireDt"));
                                    tk.setDesc(s.optString("desc"));
                                    tk.setWorth(s.optString("worth"));
                                    tk.setMinPrice(s.optInt("minPrice"));
                                    tk.setStatus(s.optInt("status"));
                                    tk.setType(s.optInt("type"));
                                    ticketLists.add(tk);
                                }
                            }
                            JSONArray ruleList = json.optJSONArray("rule");

                            // Rules are handled the same way and are replaced only when a
                            // non-empty array arrives.
                            if (null != ruleList && ruleList.length() != 0) {
                                ruleLists.clear();
                                for (int i = 0; i < ruleList.length(); i++) {
                                    Rule re = new Rule();
                                    JSONObject s = ruleList.optJSONObject(i);
                                    re.setPrice(s.optInt("price"));
                                    re.setRequest(s.optInt("request"));
                                    ruleLists.add(re);
                                }
                            }
                            // Called on every successful status, so the list redraws even when
                            // neither array was replaced.
                            mDiscountAdapter.notifyDataSetChanged();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(mSelf, "网络连接失败，请重试！", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(mSelf, "网络连接失败，请重试！", Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Same fields as the current-ticket screen's holder, plus the cover image used for the status
     * overlay.
     */
    private static class ViewHolder {
        LinearLayout root_layout;
        ImageView cover;
        TextView name;
        TextView date;
        TextView scope;
        TextView money;
    }
}
