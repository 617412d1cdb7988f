package com.ralrarix.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralrarix.app.R;
import com.ralrarix.app.bean.MessageBan;
import com.ralrarix.app.util.StringUtil;

import java.util.ArrayList;

/**
 * Binds MessageBan items into rows. The numeric type picks a short badge label, a badge background
 * and a category title, and the memo and formatted time fill the rest of the row. A null list
 * shows no rows.
 */
public class MessageAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater mInflater;
	private ArrayList<MessageBan> msglist;

	public MessageAdapter(Context context, ArrayList<MessageBan> msglist) {
		this.context = context;
		this.msglist = msglist;
		this.mInflater = LayoutInflater.from(this.context);
	}

	@Override
	public int getCount() {
		return msglist != null ? msglist.size() : 0;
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
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.message_item, null);
			holder.type = (TextView) convertView.findViewById(R.id.type);
			holder.typename = (TextView) convertView.findViewById(R.id.typename);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.memo = (TextView) convertView.findViewById(R.id.memo);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (msglist.get(position) != null) {
			// Types 1 to 6 each set the label, background and title. Any other type leaves the
			// badge as it was, which on a recycled row is the previous item's badge.
			if (msglist.get(position).getType() == 1) {
				holder.type.setText("促销");
				holder.type.setBackgroundResource(R.drawable.cu_xiao_icon);
				holder.typename.setText("促销打折");
			} else if (msglist.get(position).getType() == 2) {
				holder.type.setText("牛大");
				holder.type.setBackgroundResource(R.drawable.niudafabu);
				holder.typename.setText("牛大推荐");
			} else if (msglist.get(position).getType() == 3) {
				holder.type.setText("交易");
				holder.type.setBackgroundResource(R.drawable.jiaoyijilu);
				holder.typename.setText("交易提醒");
			} else if (msglist.get(position).getType() == 4) {
				holder.type.setBackgroundResource(R.drawable.niuling_btn);
				holder.type.setText("牛栏");
				holder.typename.setText("牛栏消息");
			} else if (msglist.get(position).getType() == 5) {
				holder.type.setBackgroundResource(R.drawable.wuliu_btn);
				holder.type.setText("物流");
				holder.typename.setText("物流助手");
			}else if (msglist.get(position).getType() == 6) {
				holder.type.setBackgroundResource(R.drawable.message_item_xitong);
				holder.type.setText("系统");
				holder.typename.setText("系统");
			}
			holder.memo
					.setText(msglist.get(position).getMemo());
			// The raw time value is formatted by StringUtil.setDivideTime before display.
			holder.time
					.setText(StringUtil.setDivideTime(msglist.get(position).getTime()));
		}

		return convertView;
	}
	private static class ViewHolder {

		TextView type;
		TextView time;
		TextView memo;
		TextView typename;
	}
}
