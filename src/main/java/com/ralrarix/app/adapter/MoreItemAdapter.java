/*
 * Lists coupon tickets. Each row shows the ticket's name, expiry date, scope description and worth
 * on a background chosen by ticket type. Rows are recycled through a ViewHolder kept in the view's
 * tag, so views are looked up only when a row is first inflated.
 */
package com.ralrarix.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralrarix.app.R;
import com.ralrarix.app.bean.Ticket;

import java.util.ArrayList;

/**
 * 优惠券 item 适配器
 */
@SuppressWarnings("ALL")
public class MoreItemAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<Ticket> ticketlist;
    private LayoutInflater mInflater;

    public MoreItemAdapter(Context context, ArrayList<Ticket> ticketlist) {
        this.context = context;
        this.ticketlist = ticketlist;
        mInflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() {
        return ticketlist == null ? 0 : ticketlist.size();
    }

    @Override
    public Object getItem(int position) {
        return ticketlist == null ? null : ticketlist.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.cash_booklet_item, null);
            holder.root_layout = (LinearLayout) convertView.findViewById(R.id.root_layout);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.date = (TextView) convertView.findViewById(R.id.booklet_date);
            holder.scope = (TextView) convertView.findViewById(R.id.booklet_scope);
            holder.money = (TextView) convertView.findViewById(R.id.money);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Binding is skipped when the list is null or empty. getCount returns 0 in those cases, so
        // the list view never asks for such rows.
        if (ticketlist != null && ticketlist.size() > 0) {
            Ticket tk = ticketlist.get(position);
            holder.name.setText(tk.getName());
            // The date and scope are shown after fixed Chinese labels meaning valid until and
            // scope of use.
            holder.date.setText("有效期至：" + tk.getExpireDt());
            holder.scope.setText("使用范围：" + tk.getDesc());
            // Worth is shown as a bare number, with no currency sign or formatting.
            holder.money.setText(String.valueOf(tk.getWorth()));
            // Types 1, 2 and 3 each pick a coupon drawable. Any other type sets no background, so
            // the row keeps whatever background the recycled view last had.
            if (tk.getType() == 1)
                holder.root_layout.setBackgroundResource(R.drawable.coupon2);
            else if (tk.getType() == 2)
                holder.root_layout.setBackgroundResource(R.drawable.coupon1);
            else if (tk.getType() == 3)
                holder.root_layout.setBackgroundResource(R.drawable.coupon3);

        }

        return convertView;
    }

    private static class ViewHolder {
        TextView name;
        TextView date;
        TextView scope;
        TextView money;
        LinearLayout root_layout;
    }
}
