/*
 * Shows the signed-in user's discount tickets in a list and can open the history screen. On
 * creation it inflates the layout, wires the back and history buttons, attaches the inner adapter,
 * opens a progress dialog and calls ConnUtil.getSaleTicket with a handler bound to the main
 * looper. The handler's handleMessage closes the dialog and parses the JSON reply into the shared
 * ticketLists and ruleLists. It then writes the reported count into the title and calls
 * notifyDataSetChanged, so getView redraws each ticket from ticketLists. Every failure path ends
 * in the same long toast.
 */
package com.ralrarix.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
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
import com.umeng.socialize.utils.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DiscountActivity extends TitleActivity {

    /**
     * Holds this activity as the Context for the managers, dialogs and toasts; it is set at the
     * top of initView, so nothing may use it before then.
     */
    private Context mSelf;
    private final String TAG = "DiscountActivity";
    private BaseAdapter mDiscountAdapter;
    private ListView mDiscountList;
    private ImageView back;
    private MessageHandler messageHandler;
    /**
     * Request code passed to getSaleTicket and compared with msg.arg2 in handleMessage, which
     * ignores any message whose arg2 differs; the history screen uses the same value 100 with its
     * own handler.
     */
    private int flag = 100;
    private TextView title;
    private TextView history;
    /**
     * Backing data for the adapter; handleMessage replaces its contents on the main thread, which
     * is also where getView reads it.
     */
    private ArrayList<Ticket> ticketLists = new ArrayList<Ticket>();
    /**
     * Filled from the reply's rule array with price and request pairs; like ticketLists, it is
     * cleared only when a non-empty array arrives.
     */
    private ArrayList<Rule> ruleLists = new ArrayList<Rule>();
    /**
     * Ticket count taken from the reply's num field and shown in the title; it is not derived from
     * ticketLists.size(), so the two can differ.
     */
    private int sum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discount);
        initView();
    }

    /**
     * Must run after setContentView, because every findViewById here expects the activity_discount
     * layout.
     */
    public void initView() {

        mSelf = this;
        // Binding the handler to the main looper makes handleMessage run on the UI thread, where
        // it may change views and the adapter's list.
        Looper looper = Looper.getMainLooper();
        messageHandler = new MessageHandler(looper);
        back = (ImageView) findViewById(R.id.back);
        mDiscountList = (ListView) findViewById(R.id.discount_list);
        // While getCount returns 0 the ListView hides itself and shows none_data instead, which
        // covers the wait for the reply and a reply with no tickets.
        mDiscountList.setEmptyView(findViewById(R.id.none_data));
        title = (TextView) findViewById(R.id.title);
        history = (TextView) findViewById(R.id.bt_history);
        history.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DiscountActivity.this, DiscountHistoryActivity.class);
                startActivity(intent);
            }
        });
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The adapter is attached before the request is sent, so notifyDataSetChanged in
        // handleMessage always has an adapter to refresh.
        mDiscountAdapter = new DiscountAdapter(DiscountActivity.this);
        mDiscountList.setAdapter(mDiscountAdapter);
        // Opens a progress dialog only if none is already showing, so a repeated call does not
        // stack dialogs; handleMessage closes it.
        if (!ProgressDialogs.isShow()) {
            ProgressDialogs.commonDialog(mSelf);
        }
        // Asks for the current tickets; the 1 is the only argument that differs from the same call
        // on the history screen, which passes 2, and flag is passed so the reply can be matched in
        // handleMessage.
        ConnUtil.getSaleTicket(UserInfoManager.getInstance(mSelf).getUserid(), MainManager.getInstance(mSelf).getPushindex(), UserInfoManager
                .getInstance(mSelf).getUserCode(), 1, flag, messageHandler);
    }

    /**
     * Reads ticketLists straight from the enclosing activity instead of keeping a copy, so changes
     * made there appear after notifyDataSetChanged.
     */
    public class DiscountAdapter extends BaseAdapter {

        private Context context;
        private LayoutInflater mInflater;


        public DiscountAdapter(Context context) {
            this.context = context;
            mInflater = LayoutInflater.from(this.context);
        }

        @Override
        public int getCount() {
            // Returns 0 for an empty list, which lets the ListView switch to its empty view.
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

            // A new row is inflated and its child views cached in a ViewHolder tag only once; a
            // recycled row just fetches the tag.
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.item_discount, null);
                holder.root_layout = (LinearLayout) convertView.findViewById(R.id.root_layout);
                holder.name = (TextView) convertView.findViewById(R.id.name);
                holder.date = (TextView) convertView.findViewById(R.id.date);
                holder.scope = (TextView) convertView.findViewById(R.id.scope);
                holder.money = (TextView) convertView.findViewById(R.id.money);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The size check guards get(position); with a non-empty list the ListView asks only
            // for positions below getCount, so the index stays in range.
            if (null != ticketLists && ticketLists.size() > 0) {
                Ticket tk = ticketLists.get(position);
                holder.name.setText(tk.getName());
                holder.date.setText("有效期至：" + tk.getExpireDt());
                holder.scope.setText("使用范围：" + tk.getDesc());
                holder.money.setText(String.valueOf(tk.getWorth()));

                // Only types 1, 2 and 3 set a background; any other type leaves the background the
                // inflated or recycled row already had, so a recycled row can keep an earlier
                // ticket's background.
                if (tk.getType() == 1) {
                    holder.root_layout.setBackgroundResource(R.drawable.ic_disc1);
                } else if (tk.getType() == 2) {
                    holder.root_layout.setBackgroundResource(R.drawable.ic_disc2);
                } else if (tk.getType() == 3) {
                    holder.root_layout.setBackgroundResource(R.drawable.ic_disc3);
                }
            }
            return convertView;
        }

    }

    class MessageHandler extends Handler {

        public MessageHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // The dialog is closed for every message, before the flag check.
            if (ProgressDialogs.isShowings()) {
                ProgressDialogs.clones();
            }
            // arg2 must equal flag, and arg1 of 1 is the success path; any other arg1 with a
            // matching flag shows the failure toast.
            if (msg.arg2 == flag) {
                if (msg.arg1 == 1) {
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(msg.obj.toString());
                        // getInt throws JSONException when status is missing, which falls into the
                        // catch and the failure toast.
                        int status = jsonObject.getInt("status");
                        Log.e(TAG, "status:" + status);
                        // Only 0 counts as failure; any other status number is parsed as success.
                        if (status == 0) {
                            Toast.makeText(mSelf, "网络连接失败，请重试！", Toast.LENGTH_LONG).show();
                        } else {
                            JSONObject json = jsonObject.getJSONObject("data");
                            Log.e(TAG, "data:" + json);
                            // optInt gives 0 when num is absent, so the title ends in (0) instead
                            // of failing; for example, num 3 gives a title ending in (3).
                            sum = json.optInt("num");
                            title.setText("我的优惠(" + sum + ")");
                            JSONArray ticketList = json.optJSONArray("ticket");
                            // A missing or empty ticket array skips this whole block, so the
                            // tickets from any earlier reply stay in place.
                            if (null != ticketList && ticketList.length() > 0) {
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
                            if (null != ruleList && ruleList.length() > 0) {
                                ruleLists.clear();
                                for (int i = 0; i < ruleList.length(); i++) {
                                    Rule re = new Rule();
                                    JSONObject s = ruleList.optJSONObject(i);
                                    re.setPrice(s.optInt("price"));
                                    re.setRequest(s.optInt("request"));
                                    ruleLists.add(re);
                                }
                            }
                            // Runs on every successful status, so the list redraws from
                            // ticketLists even when neither array was replaced.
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
     * Caches a row's child views so getView does not repeat findViewById on recycled rows.
     */
    private static class ViewHolder {
        LinearLayout root_layout;
        TextView name;
        TextView date;
        TextView scope;
        TextView money;
    }
}
