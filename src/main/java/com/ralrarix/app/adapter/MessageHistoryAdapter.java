/*
 * Shows a list of message entries, each with its memo text and a formatted time, and lets the user
 * delete one. Tapping a row's delete icon opens a confirmation dialog. Confirming remembers the
 * entry in posmsg, shows a progress dialog and starts a delete request through ConnUtil, passing
 * messageHandler and the value 100. The reply is handled on the main thread by MessageHandler,
 * which closes the progress dialog and parses the JSON. Only when both the outer status and the
 * data status are 1 does it remove the remembered entry and refresh the list; every other outcome
 * shows a network-error toast.
 */
package com.ralrarix.app.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrarix.app.R;
import com.ralrarix.app.bean.MessageBan;
import com.ralrarix.app.dao.manage.MainManager;
import com.ralrarix.app.dao.manage.UserInfoManager;
import com.ralrarix.app.other.ProgressDialogs;
import com.ralrarix.app.util.ConnUtil;
import com.ralrarix.app.util.StringUtil;
import com.ralrarix.app.view.ConfirmDiaog;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息历史 适配器
 */
@SuppressWarnings("ALL")
public class MessageHistoryAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<MessageBan> msglist;
    private LayoutInflater mInflater;
    /**
     * Entry whose delete request is awaiting a reply. It is set when the user confirms and read by
     * MessageHandler, so confirming a second delete before the first reply arrives replaces it.
     */
    private MessageBan posmsg;
    /**
     * When 0, every row's delete area is hidden; any other value shows it. A change through
     * setState is seen only when rows are next bound, for example after notifyDataSetChanged.
     */
    private int state;
    /**
     * Passed unchanged as an argument of every delete request.
     */
    private int type;

    public MessageHistoryAdapter(Context context, ArrayList<MessageBan> msglist, int state, int type) {
        this.context = context;
        this.msglist = msglist;
        this.state = state;
        this.type = type;
        // Bound to the main looper so handleMessage, which edits the list and shows toasts, runs
        // on the UI thread.
        messageHandler = new MessageHandler(Looper.getMainLooper());
        mInflater = LayoutInflater.from(this.context);
    }

    private MessageHandler messageHandler;

    @Override
    public int getCount() {
        return msglist != null ? msglist.size() : 0;
    }

    public void setState(int state) {
        this.state = state;
    }

    @Override
    public Object getItem(int position) {
        return msglist == null ? null : msglist.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The ViewHolder is stored in the row's tag, so findViewById runs only when a new row is
        // inflated and recycled rows reuse the cached views.
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.message_history_list_item,
                    null);
            holder.memo = (TextView) convertView.findViewById(R.id.message_memo);
            holder.time = (TextView) convertView.findViewById(R.id.message_time);
            holder.delete_layout = (LinearLayout) convertView.findViewById(R.id.delete_layout);
            holder.delete = (ImageView) convertView.findViewById(R.id.delete);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // A null entry skips all binding, so a recycled row keeps the texts and listener it was
        // last given.
        if (msglist.get(position) != null) {
            if (state == 0)
                holder.delete_layout.setVisibility(View.GONE);
            else
                holder.delete_layout.setVisibility(View.VISIBLE);
            holder.memo.setText(msglist.get(position).getMemo());
            holder.time.setText(StringUtil.setDivideTime(msglist.get(position)
                    .getTime()));
            // A new listener is attached on every bind and captures this position's entry, so a
            // recycled view never deletes the entry it showed before.
            holder.delete.setOnClickListener(new onDeleteClickListener(
                    msglist.get(position)));
        }
        return convertView;
    }

    private static class ViewHolder {
        TextView time;
        TextView memo;
        ImageView delete;
        LinearLayout delete_layout;
    }

    /**
     * Bound to one entry; nothing is sent until the user confirms in the dialog.
     */
    class onDeleteClickListener implements View.OnClickListener {

        MessageBan msg;

        onDeleteClickListener(MessageBan msg) {
            this.msg = msg;
        }

        @Override
        public void onClick(View v) {

            ConfirmDiaog confirm = new ConfirmDiaog(context) {

                @Override
                public void doGoToPost() {
                    // Recorded before the request so the handler knows which entry to remove when
                    // a success reply comes back.
                    posmsg = msg;
                    ProgressDialogs.commonDialog(context);
                    // handleMessage acts only on messages whose arg2 is 100, the same value passed
                    // here as the last argument.
                    ConnUtil.DeleteMessage(UserInfoManager.getInstance(context).getUserid(),
                            MainManager.getInstance(context).getPushindex(), UserInfoManager.getInstance(context).getUserCode(), msg.getId(), 0, type, messageHandler, 100);
                    dismiss();
                }

                @Override
                public void settext() {
                    text.setText("确定删除？");
                }
            };
            confirm.show();
        }
    }

    class MessageHandler extends Handler {

        public MessageHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Messages with any other arg2 are ignored, and the progress dialog is left as it is.
            if (msg.arg2 == 100) {
                if (ProgressDialogs.isShowings()) {
                    ProgressDialogs.clones();
                }
                // Only arg1 equal to 1 leads to parsing obj as JSON text; any other value goes
                // straight to the error toast.
                if (msg.arg1 == 1) {
                    try {
                        JSONObject mJSONObject = new JSONObject(
                                msg.obj.toString());
                        // optInt gives 0 when status is missing, which leads to the toast.
                        // getJSONObject throws when data is missing, and the catch turns that into
                        // the same toast.
                        int status = mJSONObject.optInt("status");
                        if (status == 1) {
                            int stat = mJSONObject.getJSONObject("data")
                                    .optInt("status");
                            if (stat == 1) {
                                // Removes the first element equal to posmsg, then redraws the list
                                // without it.
                                msglist.remove(posmsg);
                                notifyDataSetChanged();
                            } else {
                                Toast.makeText(context, R.string.bad_net, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(context, R.string.bad_net, Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(context, R.string.bad_net, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(context, R.string.bad_net, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

}
