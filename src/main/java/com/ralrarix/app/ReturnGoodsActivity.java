/*
 * Shows the user's goods-return requests in a list and lets them act on each row according to its
 * status. onCreate builds the views, handler and adapter through init, and each onResume calls
 * loadData, whose server reply comes back to MessageHandler tagged 888; the handler rebuilds the
 * shared lists and refreshes the adapter. A row button goes through Listlistener, which calls
 * setId to store that row's id, order number, type and flag in fields, then opens showAlert.
 * Confirming the alert calls updateStatus with those stored fields, and a successful reply reloads
 * the list. The edit button opens SalereturnActivity instead of the alert.
 */
package com.ralrarix.app;

import android.app.AlertDialog;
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
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;
import com.ralrarix.app.bean.CancelStatus;
import com.ralrarix.app.dao.manage.MainManager;
import com.ralrarix.app.dao.manage.UserInfoManager;
import com.ralrarix.app.other.ProgressDialogs;
import com.ralrarix.app.util.ConnUtil;
import com.ralrarix.app.view.UrlBitmapCache;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 退货
 */
public class ReturnGoodsActivity extends TitleActivity{
    /**
     * Set in init to this activity; used as the Context for dialogs, toasts, managers and the edit
     * intent.
     */
    private Context mSelf;
    private ImageView back;
    private ListView mListView;
    private BaseAdapter mAdapter;
    private final String TAG = "ReturnGoodsActivity";
    private MessageHandler messageHandler;

    /**
     * Shared between MessageHandler, which clears and refills it, and the adapter, which reads it
     * directly; both run on the main thread.
     */
    private ArrayList<CancelStatus> lists = new ArrayList<>();
    /**
     * id, orderid, type and flag hold the pending action for one row; setId writes them and
     * updateStatus and the edit intent read them, so they reflect whichever row was clicked last.
     */
    private String id;// 单品id
    private String orderid;// 订单
    private int type;
    private int flag;
    /**
     * One loader for all rows, built on the shared request queue with a UrlBitmapCache.
     */
    private ImageLoader imageLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_return_goods);
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume means that coming back from SalereturnActivity shows the
        // updated status without any extra callback.
        loadData();
    }
    public void init() {
        mSelf = this;
        // The request queue lives on MyApplication and is created only by the first screen that
        // finds it null; later screens reuse it.
        if (MyApplication.mQueue == null)
            MyApplication.mQueue = Volley.newRequestQueue(this);
        imageLoader = new ImageLoader(MyApplication.mQueue, new UrlBitmapCache());
        // The handler is bound to the main looper so handleMessage can touch views, toasts and
        // lists directly.
        Looper looper = Looper.getMainLooper();
        messageHandler = new MessageHandler(looper);
        back = (ImageView) findViewById(R.id.back);
        mListView = (ListView)findViewById(R.id.lv_cart);
        // The ListView shows empty_data whenever the adapter's getCount returns 0, for example
        // after a reply with no list.
        mListView.setEmptyView(findViewById(R.id.empty_data));
        back.setOnClickListener(new setlistener());
        mAdapter = new ReturnGoodsAdapter(ReturnGoodsActivity.this);
        mListView.setAdapter(mAdapter);
    }
    public void loadData() {
        // The progress dialog is opened only when none is showing, so a reload started while
        // another request is pending does not stack dialogs.
        if(!ProgressDialogs.isShow())
            ProgressDialogs.commonDialog(mSelf);
        // 888 is the code MessageHandler checks in arg2 to recognise this reply as the list load.
        ConnUtil.getCancelStatus(UserInfoManager.getInstance(mSelf).getUserid(), MainManager.getInstance(mSelf).getPushindex(), UserInfoManager.getInstance(mSelf).getUserCode(), "", "", 2, 888, messageHandler);
    }
    public void updateStatus() {
        if(!ProgressDialogs.isShow())
            ProgressDialogs.commonDialog(mSelf);
        // Relies on setId having been called first; flag is passed through, and the handler's arg2
        // branches 100, 200 and 300 match the flags the row buttons set.
        ConnUtil.reviseCancelStatus(UserInfoManager.getInstance(mSelf).getUserid(), MainManager.getInstance(mSelf).getPushindex(), UserInfoManager.getInstance(mSelf).getUserCode(),id,orderid , type, flag, messageHandler);
    }

    /**
     * i is a position in lists and must be in range, or get throws IndexOutOfBoundsException.
     * Example: setId(0, 2, 200) stores row 0's id and order number with type 2 and flag 200.
     */
    public void setId(int i,int t,int f){
        id = lists.get(i).getId();
        orderid = lists.get(i).getOrderid();
        type = t;
        flag = f;
    }
    private void showAlert(String title,String confim,String canel) {
        // The custom layout is set on the dialog's window after show(), so it replaces the default
        // dialog content.
        final AlertDialog dlg = new AlertDialog.Builder(this).create();
        dlg.show();
        Window window = dlg.getWindow();
        // 显示内容
        window.setContentView(R.layout.layout_dialog);
        // 标题
        TextView tv=(TextView)window.findViewById(R.id.dialog_text);
        tv.setText(title);
        TextView dialog_btn_update=(TextView)window.findViewById(R.id.dialog_btn_update);
        dialog_btn_update.setText(confim);
        // Confirm closes the dialog and then sends the update using whatever setId last stored;
        // the other button only closes it.
        dialog_btn_update.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dlg.cancel();
                updateStatus();
            }
        });
        TextView dialog_btn_no=(TextView)window.findViewById(R.id.dialog_btn_no);
        dialog_btn_no.setText(canel);
        dialog_btn_no.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dlg.cancel();
            }
        });
    }

    /**
     * Reads the outer activity's lists directly, so notifyDataSetChanged is the only step needed
     * after the handler refills it.
     */
    public class ReturnGoodsAdapter extends BaseAdapter {
        private Context context;
        private LayoutInflater mInflater;

        public  ReturnGoodsAdapter(Context context) {
            this.context = context;
            mInflater = LayoutInflater.from(this.context);
        }

        @Override
        public int getCount() {
            // Returns 0 for a null or empty list, which lets the empty view appear.
            return (lists == null || lists.size()<=0)?0:lists.size();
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
            // Row views are recycled: a new row inflates the layout and caches its children in a
            // ViewHolder stored as the tag, and a reused row takes them back from the tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.item_return_goods, null);
                holder.btn_layout = (LinearLayout) convertView.findViewById(R.id.btn_layout);
                holder.date = (TextView) convertView.findViewById(R.id.txt_date);
                holder.state= (TextView) convertView.findViewById(R.id.txt_state);
                holder.goods_name= (TextView) convertView.findViewById(R.id.goods_name);
                holder.goods_image= (NetworkImageView) convertView.findViewById(R.id.goods_image);
                holder.goods_describe= (TextView) convertView.findViewById(R.id.goods_describe);
                holder.goods_price= (TextView) convertView.findViewById(R.id.goods_price);
                holder.goods_count= (TextView) convertView.findViewById(R.id.goods_count);
                holder.update_apply= (TextView) convertView.findViewById(R.id.update_apply);
                holder.cancel_apply= (TextView) convertView.findViewById(R.id.cancel_apply);
                holder.revocation_salereturn= (TextView) convertView.findViewById(R.id.revocation_salereturn);
                holder.salereturn= (TextView) convertView.findViewById(R.id.salereturn);

                convertView.setTag(holder);
            }else{
                holder = (ViewHolder) convertView.getTag();
            }
            // Guards the lookup so that a bind after the list has been cleared does not index into
            // an empty list.
            if(lists != null && lists.size() > 0) {
                CancelStatus cs = lists.get(position);
                int index = cs.getStatus();
                holder.date.setText(cs.getDate());

                // The default and error images cover both loading and failure, so a recycled row
                // never keeps the previous item's picture.
                holder.goods_image.setDefaultImageResId(R.drawable.ic_default_img);
                holder.goods_image.setErrorImageResId(R.drawable.ic_default_img);
                holder.goods_image.setScaleType(ImageView.ScaleType.FIT_XY);

                try{
                    // Only a pic string containing "http" is loaded; any other value gets an empty
                    // URL so the default image shows. A null pic throws NullPointerException from
                    // contains and lands in the catch, which does the same.
                    if(cs.getPic().contains("http")){
                        holder.goods_image.setImageUrl(cs.getPic(),imageLoader);
                    }else{
                        holder.goods_image.setImageUrl("",imageLoader);
                    }
                }catch(Exception exception){
                    holder.goods_image.setImageUrl("",imageLoader);
                }


                holder.goods_name.setText(cs.getName());
                holder.goods_describe.setText(cs.getAutocode());
                // The price text gets a yuan sign in front and the count gets a Chinese label;
                // both values are shown as the server sent them.
                holder.goods_price.setText("￥"+cs.getCtotal());
                holder.goods_count.setText("退货数量 " +String.valueOf(cs.getNum()));

                // Status picks the label and which buttons show. Only 2 (being handled by customer
                // service) shows edit and cancel-application, and only 3 (waiting for return)
                // shows revoke-return and return; every other value, known or not, hides the
                // button row. Each visible case sets all four buttons, so a recycled row keeps no
                // buttons from its earlier status.
                switch (index) {
                    case 1:
                        holder.state.setText("未申请");
                        holder.btn_layout.setVisibility(View.GONE);
                        break;
                    case 2:
                        holder.state.setText("客服处理中");
                        holder.btn_layout.setVisibility(View.VISIBLE);
                        holder.revocation_salereturn.setVisibility(View.GONE);
                        holder.salereturn.setVisibility(View.GONE);
                        holder.update_apply.setVisibility(View.VISIBLE);
                        holder.cancel_apply.setVisibility(View.VISIBLE);
                        // A new listener is made on every bind so it carries this row's current
                        // position.
                        holder.update_apply.setOnClickListener(new Listlistener(position));
                        holder.cancel_apply.setOnClickListener(new Listlistener(position));
                        break;
                    case 3:
                        holder.state.setText("待退货");
                        holder.btn_layout.setVisibility(View.VISIBLE);
                        holder.cancel_apply.setVisibility(View.GONE);
                        holder.update_apply.setVisibility(View.GONE);
                        holder.revocation_salereturn.setVisibility(View.VISIBLE);
                        holder.salereturn.setVisibility(View.VISIBLE);
                        holder.revocation_salereturn.setOnClickListener(new Listlistener(position));
                        holder.salereturn.setOnClickListener(new Listlistener(position));
                        break;
                    case 4:
                        holder.state.setText("退货中");
                        holder.btn_layout.setVisibility(View.GONE);
                        break;
                    case 99:
                        holder.state.setText("退货关闭");
                        holder.btn_layout.setVisibility(View.GONE);
                        break;
                    case 100:
                        holder.state.setText("退货成功");
                        holder.btn_layout.setVisibility(View.GONE);
                        break;
                    default:
                        holder.state.setText("");
                        holder.btn_layout.setVisibility(View.GONE);
                        break;
                }

            }
            return convertView;
        }

    }
    /**
     * Static, so it holds no reference to the activity; it only caches a row's child views.
     */
    private static class ViewHolder{
        LinearLayout btn_layout;
        TextView date;
        TextView state;
        TextView goods_name;
        TextView goods_describe;
        NetworkImageView goods_image;
        TextView goods_count;
        TextView goods_price;
        TextView update_apply;
        TextView cancel_apply;
        TextView revocation_salereturn;
        TextView salereturn;

    }
    /**
     * Captures the row position at bind time; onClick picks the action from the clicked view's id.
     */
    class Listlistener implements View.OnClickListener {
        private int index;
        Listlistener(int pos) {
            index = pos;
        }
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.update_apply:
                    // The edit path keeps the type and flag already stored and only refreshes id
                    // and orderid for this row before they are put into the intent.
                    setId(index,type,flag);
                    Intent intent= new Intent(mSelf, SalereturnActivity.class);
                    intent.putExtra("update",1);
                    intent.putExtra("orderid",orderid);
                    intent.putExtra("id",id);
                    // sum is the row's canCancelNum, read directly from lists at the same index.
                    intent.putExtra("sum",lists.get(index).getCanCancelNum());
                    mSelf.startActivity(intent);
                    break;
                case R.id.cancel_apply:
                    // Each confirm action pairs a type with the flag the handler branches on:
                    // cancel-application is 3 and 300, revoke-return is 1 and 100, return is 2 and
                    // 200.
                    setId(index,3,300);
                    showAlert("确定撤销申请吗？", "确定", "我在想想");
                    break;
                case R.id.revocation_salereturn:
                    setId(index,1,100);
                    showAlert("确定撤销退货吗？", "确定", "我在想想");
                    break;
                case R.id.salereturn:
                    setId(index,2,200);
                    showAlert("确定退货吗？", "确定", "我在想想");
                    break;
                default:
                    break;
            }
        }
    }
    /**
     * Only the back button is wired to this listener; it closes the activity.
     */
    class setlistener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.back:
                    finish();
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
            if (ProgressDialogs.isShowings()) {
                ProgressDialogs.clones();
            }

            // arg2 says which request replied, and arg1 of 1 marks a reply to parse; any other
            // arg1 shows the tip_24 message.
            if(msg.arg2 == 888) {
                if (msg.arg1 == 1) {
                    try {
                        // msg.obj is turned into a string and parsed; a server status other than 1
                        // shows tip_24 and leaves the list unchanged.
                        JSONObject jsonObject = new JSONObject(msg.obj.toString());
                        int status = jsonObject.getInt("status");
                        if (status != 1) {
                            Toast.makeText(mSelf, R.string.tip_24, Toast.LENGTH_LONG).show();
                        } else {
                            JSONObject json = jsonObject.getJSONObject("data");
                            Log.e(TAG, "data:" + json);
                            lists.clear();
                            // optJSONArray returns null when "list" is missing or is not an array,
                            // and that case is handled like an empty list.
                            JSONArray cancelStatusList = json.optJSONArray("list");
                            if (cancelStatusList != null && cancelStatusList.length() > 0) {
                                for (int i = 0; i < cancelStatusList.length(); i++) {
                                    JSONObject jb = cancelStatusList.optJSONObject(i);
                                    CancelStatus cs = new CancelStatus();
                                    cs.setId(jb.optString("id"));
                                    cs.setOrderid(jb.optString("orderno"));
                                    cs.setNum(jb.optInt("num"));
                                    cs.setCanCancelNum(jb.optInt("canCancelNum"));
                                    cs.setDate(jb.optString("date"));
                                    cs.setCtotal(jb.optString("ctotal"));
                                    cs.setPic(jb.optString("pic"));
                                    cs.setAutocode(jb.optString("autocode"));
                                    cs.setName(jb.optString("name"));
                                    cs.setStatus(jb.optInt("status"));
                                    lists.add(cs);
                                }
                                mAdapter.notifyDataSetChanged();
                                // Returns after refreshing so the refresh below runs only for an
                                // empty or missing list.
                                return;
                            }
                            // the list was cleared, so the adapter must be told even when nothing came back
                            mAdapter.notifyDataSetChanged();
                        }
                    } catch (JSONException e) {
                        // A JSONException, for example a missing status or data field, is only
                        // printed; no toast appears, and the list stays as it was unless it was
                        // already cleared.
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(mSelf, R.string.tip_24, Toast.LENGTH_LONG).show();
                }
            } else  if (msg.arg2 == 100 ) {//撤销退货
                if(msg.arg1 == 1){
                    try{
                        JSONObject jsonObject = new JSONObject(msg.obj.toString());
                        int status = jsonObject.getInt("status");
                        if(status == 1){

                            JSONObject json = jsonObject.getJSONObject("data");
                            Log.e(TAG, "data:" + json);

                            int ok = jsonObject.getInt("status");
                            if(ok == 1){
                                Toast.makeText(mSelf, "提交成功!", Toast.LENGTH_LONG).show();
                                loadData();
                            }else{
                                Toast.makeText(mSelf, R.string.tip_24, Toast.LENGTH_LONG).show();
                            }
                        }else{
                            Toast.makeText(mSelf, R.string.tip_24, Toast.LENGTH_LONG).show();
                        }
                    }catch(JSONException e){
                        e.printStackTrace();
                    }
                }else{
                    Toast.makeText(mSelf, R.string.tip_24, Toast.LENGTH_LONG).show();
                }
            } else  if (msg.arg2 == 200 ) {//退货
                if(msg.arg1 == 1){
                    try{
                        JSONObject jsonObject = new JSONObject(msg.obj.toString());
                        int status = jsonObject.getInt("status");
                        if(status == 1){
                            JSONObject json = jsonObject.getJSONObject("data");
                            Log.e(TAG, "data:" + json);
                            int ok = jsonObject.getInt("status");
                            if(ok == 1){
                                Toast.makeText(mSelf, "提交成功!", Toast.LENGTH_LONG).show();
                                loadData();
                            }else{
                                Toast.makeText(mSelf, R.string.tip_24, Toast.LENGTH_LONG).show();
                            }
                        }else{
                            Toast.makeText(mSelf, R.string.tip_24, Toast.LENGTH_LONG).show();
                        }
                    }catch(JSONException e){
                        e.printStackTrace();
                    }
                }else{
                    Toast.makeText(mSelf, R.string.tip_24, Toast.LENGTH_LONG).show();
                }
            } else  if (msg.arg2 == 300 ) {//撤销申请
                if(msg.arg1 == 1){
                    try{
                        JSONObject jsonObject = new JSONObject(msg.obj.toString());
                        int status = jsonObject.getInt("status");
                        if(status == 1){

                            JSONObject json = jsonObject.getJSONObject("data");
                            Log.e(TAG, "data:" + json);

                            int ok = jsonObject.getInt("status");
                            if(ok == 1){
                                Toast.makeText(mSelf, "提交成功!", Toast.LENGTH_LONG).show();
                                loadData();
                            }else{
                                Toast.makeText(mSelf, R.string.tip_24, Toast.LENGTH_LONG).show();
                            }
                        }else{
                            Toast.makeText(mSelf, R.string.tip_24, Toast.LENGTH_LONG).show();
                        }
                    }catch(JSONException e){
                        e.printStackTrace();
                    }
                }else{
                    Toast.makeText(mSelf, R.string.tip_24, Toast.LENGTH_LONG).show();
                }
            }
        }
    }
}
