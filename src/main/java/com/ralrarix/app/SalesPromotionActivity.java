/*
 * Shows a paged list of promotion goods and opens a goods detail screen when an entry is tapped.
 * onCreate requests page 1 through ConnUtil with the intent's tag. Later pages are requested from
 * the scroll listener when the last row is reached. Each response arrives on the main-thread
 * MessageHandler, which appends the parsed Goods to list_gd, the list the adapter reads, and
 * updates the footer, empty view and loading view. page and sum are shared by the scroll listener
 * and the handler: page is bumped before a request and stepped back on failure, and sum stops
 * loading once all records are held.
 */
package com.ralrarix.app;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrarix.app.adapter.GoodsAdapter;
import com.ralrarix.app.bean.Goods;
import com.ralrarix.app.dao.manage.MainManager;
import com.ralrarix.app.dao.manage.UserInfoManager;
import com.ralrarix.app.util.ConnUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 营销活动信息列表界面
 *
 */
public class SalesPromotionActivity extends TitleActivity {


    private ListView goodslist; //列表
    private GoodsAdapter adapter; //适配器
    /**
     * Page last requested; it is 1 for the first load in onCreate and is incremented before each
     * further request.
     */
    private int page = 1; //页码
    private Button back;
    private ArrayList<Goods> list_gd; //list数据源
    private LinearLayout shles_list_layout;
    private LinearLayout loading_layout;
    /**
     * Filter value read from the launching intent's "tag" extra and sent unchanged with each list
     * request.
     */
    private String tag;


    /**
     * Created on the main looper, so handleMessage runs on the UI thread and may touch views
     * directly.
     */
    private MessageHandler messageHandler;

    private View list_footer;
    private TextView list_foot_more;
    private ProgressBar list_foot_progress;
    /**
     * Total record count from the last successful response. While it is 0 and list_gd is empty,
     * the scroll listener's size check blocks any request before the first page arrives.
     */
    private int sum;
    private LinearLayout layout_list_null;//列表为空时显示的界面

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Looper looper = Looper.getMainLooper();
        messageHandler = new MessageHandler(looper);
        setContentView(R.layout.saleslist);
        // Registers this screen in the application-wide list; onDestroy removes it again, so the
        // two calls must stay paired.
        MyApplication.listactivity.add(this);
        goodslist = (ListView) findViewById(R.id.goodslist); //实例化UI

        back = (Button) findViewById(R.id.btnBack);

        shles_list_layout = (LinearLayout) findViewById(R.id.salesparmotion_list_layout);

        loading_layout = (LinearLayout) this.findViewById(R.id.layout_loading);

        tag = getIntent().getStringExtra("tag");

        layout_list_null = (LinearLayout) findViewById(R.id.layout_list_null);
        // 列表数据源
        list_gd = new ArrayList<Goods>();


        // 实例化 footView
        list_footer = getLayoutInflater().inflate(R.layout.list_footer, null);
        list_foot_more = (TextView) list_footer.findViewById(R.id.list_foot_more);//加载更多
        list_foot_progress = (ProgressBar) list_footer.findViewById(R.id.list_foot_progress);//进度条

        // The adapter shares list_gd, so rows appended by the handler appear after
        // notifyDataSetChanged without passing a new list over.
        adapter = new GoodsAdapter(this, list_gd);

        // 设置 LISTVIEW
        goodslist.addFooterView(list_footer); //添加FOOTER
        // The footer is added above, before setAdapter, because older platform versions accept
        // footers only before an adapter is set.
        goodslist.setAdapter(adapter);
        goodslist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> arg0, View arg1,
                                    int arg2, long arg3) {
                /*ListView 点击事件*/
                //调转到商品信息详情界面
                Goods dg = (Goods) arg0.getItemAtPosition(arg2);
                // getItemAtPosition returns null for a footer added with addFooterView(view), so
                // tapping the footer opens nothing.
                if (dg != null) {
                    Intent intent = new Intent();
                    intent.setClass(SalesPromotionActivity.this, GoodsDetilsActivity.class);
                    intent.putExtra("goodsid", dg.getId());
                    startActivity(intent);
                }

            }

        });

        goodslist.setOnScrollListener(new AbsListView.OnScrollListener() {
            // A page request starts on a scroll state change when the last row (the footer, when
            // attached) is visible, no load is in flight, and fewer records are held than sum. For
            // example, with sum 25 and 20 held, page 2 is fetched.
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                /* 滚动事件*/
                if (view.getLastVisiblePosition() == view.getCount() - 1
                        && !list_foot_more.getText().toString().contains("加载中") //不是在加载中
                        && list_gd.size() != sum) //已加载条数!=总条数

                {
                    //页码加起来
                    list_foot_more.setText(R.string.loading); //正在加载。..
                    // The footer text serves as the in-flight flag tested in the guard above;
                    // handleMessage resets it when a response with code 100 arrives.
                    list_foot_progress.setVisibility(View.VISIBLE);
                    String userid = UserInfoManager.getInstance(SalesPromotionActivity.this).getUserid(); //用戶登錄ID
                    String cityid = MainManager.getInstance(SalesPromotionActivity.this).getPushindex();
                    // page is advanced before the response arrives and stepped back if the load
                    // fails, so the same page is requested again. The 100 is echoed back in arg2 and matched in
                    // handleMessage.
                    ConnUtil.getSalesPromotionList(userid, cityid, tag, 0, ++page, messageHandler, 100);//列表信息查询
                }
            }

            // handleMessage detaches the footer after each successful page, so this re-attaches it
            // once the rows outgrow the visible area.
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                //滚动到最后显示foot
                if (totalItemCount > visibleItemCount //总个数>显示的个数
                        && goodslist.getFooterViewsCount() == 0) {
                    goodslist.addFooterView(list_footer);
                }
            }
        });
        back.setOnClickListener(new onAllclickListener());//设置监听

        // Until the first response only the loading view shows; handleMessage hides it when the
        // response with code 100 arrives, whatever its outcome.
        shles_list_layout.setVisibility(View.GONE); //隐藏列表
        loading_layout.setVisibility(View.VISIBLE);//显示loading界面

        String userid = UserInfoManager.getInstance(SalesPromotionActivity.this).getUserid(); //用戶登錄ID
        String cityid = MainManager.getInstance(SalesPromotionActivity.this).getPushindex();//城市id
        // The first request uses page 1 and the same code 100 that handleMessage matches.
        ConnUtil.getSalesPromotionList(userid, cityid, tag, 0, page, messageHandler, 100);//列表信息查询


    }

    /**
     * 点击事件
     *
     */
    class onAllclickListener implements View.OnClickListener {
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.btnBack: //返回
                    SalesPromotionActivity.this.finish();
                    break;

                default:
                    break;
            }
        }
    }

    class MessageHandler extends Handler {
        public MessageHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {

            // The first load and the scroll loads both use code 100, so the footer and loading
            // view are reset for either one.
            if (msg.arg2 == 100) {
                list_foot_progress.setVisibility(View.GONE);
                list_foot_more.setText(R.string.loading_more);//点击加载更多
                loading_layout.setVisibility(View.GONE);//隐藏loading界面
                // 处理网络请求结果
                if (msg.arg1 == 1) {

                    // arg1 of 1 marks a delivered response whose body is msg.obj. Inside the JSON,
                    // status 1 is success and any other value is handled as a failure.
                    try {
                        JSONObject mJSONObject = new JSONObject(msg.obj.toString());
                        int status = mJSONObject.optInt("status"); //获取 请求响应
                        if (status == 1) { //成功

                            shles_list_layout.setVisibility(View.VISIBLE) ;
                            JSONObject data = mJSONObject.getJSONObject("data");
                            // sum is overwritten on each page, so the latest response decides when
                            // loading stops.
                            sum = data.optInt("sum"); //总记录条数
                            JSONArray list = data.getJSONArray("list");
                            for (int i = 0; i < list.length(); i++) { //循环遍历
                                JSONObject obj = list.getJSONObject(i);
                                Goods gd = new Goods();
                                // Missing fields become empty strings through optString, or 0
                                // through optInt, instead of throwing.
                                gd.setId(obj.optString("id"));
                                gd.setName(obj.optString("name"));
                                gd.setPrice(obj.optString("price"));
                                gd.setSale(obj.optString("sale"));
                                gd.setSalename(obj.optString("salename"));
                                gd.setPic(obj.optString("pic"));
                                gd.setNum(obj.optInt("num"));
                                gd.setAutocode(obj.optString("autocode"));
                                gd.setPromotion(obj.optInt("promotion"));
                                gd.setType(obj.optInt("type"));
                                list_gd.add(gd); //添加gd

                            }
                            adapter.notifyDataSetChanged();//更新适配器
                            //底线显示
                            if (list_gd.size() >= sum) {//列表长度大于等于总长度
                                list_foot_more.setText(getResources().getString(R.string.loading_foot) + "\n共计" + list_gd.size() + "条");
                                list_foot_more.setVisibility(View.GONE);
                            }
                            // With sum 0 the empty-state view replaces the list area.
                            if (sum == 0) { //列表为空
                                layout_list_null.setVisibility(View.VISIBLE); //列表为空时显示的界面
                                shles_list_layout.setVisibility(View.GONE);
                            }
                            // The footer is detached after each successful page; onScroll re-adds
                            // it when the rows outgrow the screen.
                            goodslist.removeFooterView(list_footer);

                        } else {//网络连接失败
                            // Stepping page back makes the next scroll request the same page
                            // again. For example, a failed page 3 leaves page at 2, and the retry
                            // sends ++page = 3. Page 1 is never decremented.
                            if (page > 1) {
                                page--;
                            }
                            // When nothing has loaded yet, the list area stays hidden; the loading
                            // view was already hidden above.
                            if (list_gd.isEmpty()) {
                                shles_list_layout.setVisibility(View.GONE);
                            }
                            Toast.makeText(SalesPromotionActivity.this, "网络连接失败，请重试！", Toast.LENGTH_LONG).show();

                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(SalesPromotionActivity.this, "网络连接失败，请重试！", Toast.LENGTH_LONG).show();

                    }

                } else {
                    // A transport failure (arg1 not 1) rolls page back the same way as a
                    // non-success status.
                    if (page > 1) {
                        page--;
                    }
                    Toast.makeText(SalesPromotionActivity.this, "网络连接失败，请重试！", Toast.LENGTH_LONG).show();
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
