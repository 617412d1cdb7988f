/*
 * Binds a list of CowCoffeet posts to list rows and handles each row's praise, collect and comment
 * taps. getView fills a recycled row through its ViewHolder and attaches new listeners that hold
 * the item id, the position and the count and icon views to update. A praise or collect tap stores
 * its target in shared fields (selectposition, selecttext, selectimage, bGood or bStar), sets the
 * isload busy flag and sends a request through ConnUtil with this adapter's MessageHandler.
 * handleMessage reads the JSON reply on the main looper, flips the state, adjusts the item's count
 * and icon and clears isload. Comment taps and logged-out collect taps start activities for
 * result, so the context must be an Activity.
 */
package com.ralrarix.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;
import com.ralrarix.app.CowCoffeetComentActivity;
import com.ralrarix.app.LoginActivity;
import com.ralrarix.app.MyApplication;
import com.ralrarix.app.R;
import com.ralrarix.app.bean.CowCoffeet;
import com.ralrarix.app.dao.manage.MainManager;
import com.ralrarix.app.dao.manage.PraiseSupport;
import com.ralrarix.app.dao.manage.UserInfoManager;
import com.ralrarix.app.util.BitmapManager;
import com.ralrarix.app.util.ConnUtil;
import com.ralrarix.app.view.UrlBitmapCache;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class CowCoffeetAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater mInflater;
    /**
     * Held without copying, so the caller's list sees the good, star and bStar changes that
     * handleMessage writes into its items.
     */
    private ArrayList<CowCoffeet> clist;
    private MessageHandler messageHandler;
    private PraiseSupport praise;
    /**
     * Substring of each title that setNameTextColor colours nu_yellow.
     */
    private String searchname = "";

    public CowCoffeetAdapter(Context context, ArrayList<CowCoffeet> clist, String name) {
        this.context = context;
        this.clist = clist;
        mInflater = LayoutInflater.from(this.context);
        // The Volley queue lives in a static field on MyApplication and is created by whichever
        // adapter needs it first; later adapters reuse it.
        if (MyApplication.mQueue == null) {
            MyApplication.mQueue = Volley.newRequestQueue(context);
        }
        imageLoader = new ImageLoader(MyApplication.mQueue, new UrlBitmapCache());
        typeurlManager = new BitmapManager(R.drawable.tiger);
        searchname = name;
        // Bound to the main looper, so replies can update row views and show toasts whatever
        // thread ConnUtil posts them from.
        messageHandler = new MessageHandler(Looper.getMainLooper());
        praise = new PraiseSupport(context);
    }

    @Override
    public int getCount() {
        // A null list is shown as an empty list rather than failing.
        return null != clist ? clist.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return null == clist ? null : clist.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Views are inflated and looked up only for a new row; the holder is stored as the row's
        // tag so a recycled row skips findViewById.
        if (null == convertView) {
            holder = new ViewHolder();
            convertView = mInflater
                    .inflate(R.layout.list_cowcoffeet_item, null);
            holder.icon = (ImageView) convertView
                    .findViewById(R.id.cowcoffeet_icon);
            holder.intro = (TextView) convertView
                    .findViewById(R.id.cowcoffeet_inro);
            holder.title_name = (TextView) convertView
                    .findViewById(R.id.cowcoffeet_title);
            holder.good = (TextView) convertView
                    .findViewById(R.id.cowcoffeet_zancount);
            holder.zanimage = (ImageView) convertView
                    .findViewById(R.id.cowcoffeet_zanimage);
            holder.comment = (TextView) convertView
                    .findViewById(R.id.cowcoffeet_comment);
            holder.star = (TextView) convertView
                    .findViewById(R.id.cowcoffeet_starcont);
            holder.starimage = (ImageView) convertView
                    .findViewById(R.id.cowcoffeet_starimage);
            holder.image_produt = (NetworkImageView) convertView
                    .findViewById(R.id.cowcoffeet_image_title);
            holder.time = (TextView) convertView.findViewById(R.id.cowcoffeet_time);
            holder.zan_layout = (LinearLayout) convertView
                    .findViewById(R.id.cowcoffeet_zan_ll);
            holder.comment_layout = (LinearLayout) convertView
                    .findViewById(R.id.cowcoffeet_comment_ll);
            holder.collect_layout = (LinearLayout) convertView
                    .findViewById(R.id.cowcoffeet_collect_ll);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // A null entry skips all binding, so a recycled row keeps whatever it showed last.
        if (null != clist.get(position)) {
            CowCoffeet ccf = clist.get(position);
            holder.title_name.setText(setNameTextColor(ccf.getTitle(),
                    searchname));

            holder.title_name.setTag(clist.get(position));
            holder.image_produt.setDefaultImageResId(R.drawable.default_img2);// 开始默认显示
            holder.image_produt.setErrorImageResId(R.drawable.default_img2);
            holder.image_produt.setScaleType(ImageView.ScaleType.FIT_XY); // 设置适应属性
            // If setting the URL throws, the view loads with an empty URL instead.
            try {
                holder.image_produt.setImageUrl(ccf.getPic(), imageLoader);
            } catch (Exception e) {
                holder.image_produt.setImageUrl("", imageLoader);
            }
            // A bStar of 0 picks collection_ic; any other value picks collection.
            if (ccf.getbStar() == 0) {
                holder.starimage.setImageResource(R.drawable.collection_ic);
            } else {
                holder.starimage.setImageResource(R.drawable.collection);
            }
            // 判断是否点赞
            if (praise.getPraiseId(ccf.getId()).equals(ccf.getId())) {
                holder.zanimage.setImageResource(R.drawable.admire_small);
            } else {
                holder.zanimage.setImageResource(R.drawable.admire_small_ic);
            }

            typeurlManager.loadBitmap(ccf.getTypeurl(), holder.icon);
            holder.intro.setText(ccf.getIntro());
            holder.time.setText(ccf.getDate());
            holder.good.setText(String.valueOf(ccf.getGood()));
            holder.comment.setText(String.valueOf(ccf.getComment()));
            holder.star.setText(String.valueOf(ccf.getStar()));
            // Listeners are made again on every bind and capture the current position and this
            // row's views, so a recycled row never acts on the item it showed before.
            holder.zan_layout.setOnClickListener(new ZanOnClickListener(clist
                    .get(position).getId(), position, holder.good,
                    holder.zanimage));

            holder.comment_layout.setOnClickListener(new CommentOnClickListener(
                    clist.get(position).getId(), position));

            holder.collect_layout.setOnClickListener(new CollectOnClickListener(
                    clist.get(position).getId(), position, holder.star,
                    holder.starimage, clist.get(position)));
        }
        return convertView;
    }

    /**
     * Colours the text before the first match of historytext white, the match nu_yellow and the
     * rest white. For the title "Latte art" and the search "art", indexOf gives 6, so white covers
     * 0–6, yellow 6–9 and white 9–9. If the title is shorter than the search, it is returned with
     * no spans. If the search text does not occur, indexOf returns -1 and setSpan throws; the
     * catch logs this and the plain title is returned.
     */
    public SpannableStringBuilder setNameTextColor(String zhutitext,
                                                   String historytext) {
        String text = new String(zhutitext);
        String history = new String(historytext);
        SpannableStringBuilder style = new SpannableStringBuilder(text);
        try {
            if (text.length() >= history.length()) {
                ForegroundColorSpan whiteSpan1 = new ForegroundColorSpan(context
                        .getResources().getColor(R.color.white));
                ForegroundColorSpan whiteSpan2 = new ForegroundColorSpan(context
                        .getResources().getColor(R.color.white));
                ForegroundColorSpan yellowSpan = new ForegroundColorSpan(context
                        .getResources().getColor(R.color.nu_yellow));
                int index = text.indexOf(history);
                style.setSpan(whiteSpan1, 0, index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                style.setSpan(yellowSpan, index, index + history.length(),
                        Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                style.setSpan(whiteSpan2, index + history.length(), text.length(),
                        Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return style;

    }

    /**
     * Replies arrive with arg2 holding the request code passed to ConnUtil (100 for praise, 200
     * for collect), arg1 equal to 1 on a network success, and obj holding the JSON text.
     */
    class MessageHandler extends Handler {

        public MessageHandler(Looper mainLooper) {
            super(mainLooper);
        }

        @Override
        public void handleMessage(Message msg) {

            // Praise reply for the row saved in selectposition, selecttext and selectimage.
            if (msg.arg2 == 100) {
                if (msg.arg1 == 1) {
                    try {
                        JSONObject jsonObject = new JSONObject(msg.obj.toString());
                        int status = jsonObject.getInt("status");
                        // An outer status of 0 is reported as a connection failure and changes
                        // nothing.
                        if (status == 0) {
                            Toast.makeText(context, "网络连接失败，请重试！", Toast.LENGTH_LONG)
                                    .show();
                        } else {
                            JSONObject json = jsonObject.getJSONObject("data");
                            Log.e("json", "json:" + json);
                            int ss = json.optInt("status");
                            // Only an inner status of 1 counts as success; any other value leaves
                            // counts and icons as they were.
                            if (ss == 1) {
                                // bGood held the state before the request, so flipping it gives
                                // the new state. For example, an unpraised item with 5 praises
                                // sends 1, bGood becomes 1, and the count goes to 6 and is
                                // recorded in PraiseSupport.
                                if (bGood == 0) {
                                    bGood = 1;
                                } else {
                                    bGood = 0;
                                }
                                if (bGood == 0) {
                                    clist.get(selectposition).setGood(
                                            clist.get(selectposition).getGood() - 1);
                                    // 删除点赞纪录
                                    praise.getDeleteItem(clist.get(
                                            selectposition).getId());
                                    selectimage
                                            .setImageResource(R.drawable.admire_small_ic);
                                    Toast.makeText(context, "您已取消成功！", Toast.LENGTH_LONG)
                                            .show();
                                } else {
                                    clist.get(selectposition).setGood(
                                            clist.get(selectposition).getGood() + 1);
                                    // 记录点赞
                                    praise.addPraise(clist.get(selectposition)
                                            .getId());
                                    selectimage.setImageResource(R.drawable.admire_small);
                                    Toast.makeText(context, "您已点赞成功！", Toast.LENGTH_LONG).show();
                                }
                                // The caller's map, when one is set, gets the changed item under
                                // its id.
                                if(selctupdate!=null){
                                    selctupdate.put(clist.get(selectposition).getId(), clist.get(selectposition));
                                }
                                selecttext.setText(String.valueOf(clist.get(selectposition).getGood()));


                            }
                            // The busy flag is cleared on every path through this branch so that
                            // the next tap is accepted.
                            isload = 0;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(context, "网络连接失败，请重试！", Toast.LENGTH_LONG)
                            .show();
                }
                isload = 0;
            }
            // Collect reply, handled like the praise reply but for the star count and the item's
            // bStar.
            if (msg.arg2 == 200) {
                if (msg.arg1 == 1) {
                    try {
                        JSONObject jsonObject = new JSONObject(msg.obj.toString());
                        // Reading data before the status check means a reply without data throws
                        // JSONException, which is caught and reported as a connection failure.
                        jsonObject.getJSONObject("data");
                        int status=jsonObject.optInt("status");
                        if (status == 1) {
                            JSONObject data = jsonObject.getJSONObject("data");
                            int ss = data.optInt("status");
                            // An inner status of 0 is a refused collect; the item's state is left
                            // unchanged.
                            if(ss==0){
                                Log.e("收藏","收藏:"+data);
                                Toast.makeText(context, "收藏失败", Toast.LENGTH_LONG).show();
                            }else if(ss==1){
                                // Flips bStar from the state before the request; an uncollected
                                // item with 2 stars becomes collected with 3.
                                if (bStar == 0) {
                                    bStar = 1;
                                } else {
                                    bStar = 0;
                                }
                                if (bStar == 0) {
                                    clist.get(selectposition).setStar(
                                            clist.get(selectposition).getStar() - 1);
                                    selectimage
                                            .setImageResource(R.drawable.collection_ic);
                                    Toast.makeText(context, "您已取消成功！", Toast.LENGTH_LONG).show();
                                } else {
                                    clist.get(selectposition).setStar(
                                            clist.get(selectposition).getStar() + 1);
                                    selectimage.setImageResource(R.drawable.collection);
                                    Toast.makeText(context, "您已收藏成功！", Toast.LENGTH_LONG).show();
                                }
                                // Writing bStar back to the item lets the next tap and the next
                                // getView see the new state.
                                clist.get(selectposition).setbStar(bStar);
                                selecttext.setText(String.valueOf(clist.get(selectposition).getStar()));
                                if(selctupdate!=null){
                                    selctupdate.put(clist.get(selectposition).getId(), clist.get(selectposition));
                                }
                                isload=0;
                            }
                        } else {
                            Toast.makeText(context, "网络连接失败，请重试！", Toast.LENGTH_SHORT).show();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(context, "网络连接失败，请重试！", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(context, "网络连接失败，请重试", Toast.LENGTH_SHORT).show();
                }
                isload = 0;

            }
        }
    }

    /**
     * Views of the row whose request is in flight; isload keeps this to one row at a time.
     */
    private ImageView selectimage;
    private TextView selecttext;

    /**
     * getView passes the star count view and the star icon in the parameters named good and
     * zanimage, and the item itself as bstar.
     */
    class CollectOnClickListener implements View.OnClickListener {
        String id;
        int position;
        TextView good;
        ImageView zanimage;
        CowCoffeet bstar;

        CollectOnClickListener(String id, int position, TextView good,
                               ImageView zanimage, CowCoffeet bstar) {
            this.id = id;
            this.position = position;
            this.good = good;
            this.zanimage = zanimage;
            this.bstar = bstar;
        }

        @Override
        public void onClick(View v) {
            // Taps are ignored while any praise or collect request is pending.
            if (isload == 0) {
                selectposition = position;
                isload = 1;
                // The current collected state is read from the item, not from the icon.
                bStar = bstar.getbStar();
                selecttext = good;
                selectimage = zanimage;
                // Logged-out users get the busy flag released and LoginActivity started with
                // request code 400; the host activity handles the result.
                if (UserInfoManager.getInstance(context).getbLogin()) {
                    // Both branches make the same call except for the last string, "1" when the
                    // item is not yet collected and "0" when it is; the fourth argument is
                    // likewise 1 to collect and 0 to remove.
                    if (bStar == 0) {
                        ConnUtil.NiuKacollect(
                                UserInfoManager.getInstance(context).getUserid(),
                                MainManager.getInstance(context).getPushindex(),
                                id,
                                (bStar == 0 ? 1 : 0),
                                UserInfoManager.getInstance(context).getUserCode(),
                                "1", 200, messageHandler);// userid为用户数id
                    } else {
                        ConnUtil.NiuKacollect(
                                UserInfoManager.getInstance(context).getUserid(),
                                MainManager.getInstance(context).getPushindex(),
                                id,
                                (bStar == 0 ? 1 : 0),
                                UserInfoManager.getInstance(context).getUserCode(),
                                "0", 200, messageHandler);// userid为用户数id
                    }

                } else {
                    isload = 0;
                    Toast.makeText(context, "您未登录，请登录！", Toast.LENGTH_LONG).show();
                    Intent intent = new Intent(context, LoginActivity.class);
                    ((Activity) context).startActivityForResult(intent, 400);
                }
            }

        }
    }

    /**
     * Praise tap; unlike collect it does not check the login state before sending.
     */
    class ZanOnClickListener implements View.OnClickListener {
        String id;
        int position;
        TextView good;
        ImageView zanimage;

        ZanOnClickListener(String id, int position, TextView good,
                           ImageView zanimage) {
            this.id = id;
            this.position = position;
            this.good = good;
            this.zanimage = zanimage;
        }

        @Override
        public void onClick(View v) {
            if (isload == 0) {
                // The state before the tap comes from the stored praise record rather than from
                // the item.
                if (praise.getPraiseId(id).equals(id)) {
                    bGood = 1;
                } else {
                    bGood = 0;
                }

                selectposition = position;
                isload = 1;
                selecttext = good;
                selectimage = zanimage;
                // Sends 1 to praise or 0 to cancel, tagged with request code 100 so handleMessage
                // routes the reply.
                ConnUtil.admireInfo(UserInfoManager.getInstance(context)
                                .getUserid(),
                        MainManager.getInstance(context).getPushindex(), id,
                        (bGood == 0 ? 1 : 0), 100, messageHandler);// userid为用户数id
            }

        }
    }

    /**
     * Opens the comment screen for one item, passing its id and list position.
     */
    class CommentOnClickListener implements View.OnClickListener {
        String id;
        int position;

        CommentOnClickListener(String id, int position) {
            this.id = id;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            if (UserInfoManager.getInstance(context).getbLogin()) {
                // Started with request code 200 so the host activity can match the result.
                Intent intent = new Intent(context,CowCoffeetComentActivity.class);
                intent.putExtra("id", id);
                intent.putExtra("position", position);
                ((Activity) context).startActivityForResult(intent, 200);
            } else {
                Toast.makeText(context, "您未登录，请登录！", Toast.LENGTH_LONG).show();
                Intent intent = new Intent(context, LoginActivity.class);
                ((Activity) context).startActivityForResult(intent, 400);
            }
        }
    }

    /**
     * Caches the row's child views so that binding a recycled row does not search the view tree
     * again.
     */
    private static class ViewHolder {
        ImageView icon;
        TextView intro;
        TextView title_name;
        TextView good;
        TextView comment;
        TextView star;
        ImageView zanimage;
        ImageView starimage;
        TextView time;
        NetworkImageView image_produt;
        LinearLayout zan_layout;
        LinearLayout comment_layout;
        LinearLayout collect_layout;
    }

    private BitmapManager typeurlManager;
    private ImageLoader imageLoader;
    /**
     * 0 when idle, 1 while a request is pending; praise and collect share it, so their requests
     * cannot overlap.
     */
    private int isload;
    /**
     * Optional map filled with each item changed by a successful toggle, keyed by id; null means
     * no record is kept.
     */
    private HashMap<String,CowCoffeet> selctupdate;
    /**
     * Praise state for the pending row, 1 meaning praised; set on tap and flipped on success.
     */
    private int bGood;
    /**
     * List position of the row whose request is in flight.
     */
    private int selectposition;
    /**
     * Collected state for the pending row; set from the item on tap, flipped on success and
     * written back.
     */
    private int bStar;

    /**
     * Can be called at any time; only toggles that succeed afterwards are recorded.
     */
    public void setSelctupdate(HashMap<String,CowCoffeet> selctupdate){
        this.selctupdate=selctupdate;
    }
}
