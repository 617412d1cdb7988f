/*
 * Feeds a list of SendBean rows into a list view, drawing each row with a label chosen by its type
 * code, a description and a cost prefixed with a yuan sign. setSelect stores one chosen position
 * and asks the list to redraw, after which getView paints that row's layout in the org colour and
 * every other row white. setTextColor builds the label with the slash character coloured black.
 */
package com.ralrarix.app.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralrarix.app.R;
import com.ralrarix.app.bean.SendBean;

import java.util.ArrayList;

public class DistributionWayAdapter extends BaseAdapter {
	private static class ViewHolder {
		LinearLayout item_layout;
		TextView name, memo, cost;
	}

	private ArrayList<SendBean> sendlist;
	private LayoutInflater mInflater;
	private Context context;
	/**
	 * -1 matches no position, so no row is highlighted until setSelect is called.
	 */
	private int sendposition = -1;

	public DistributionWayAdapter(Context context, ArrayList<SendBean> sendlist) {
		this.context = context;
		this.sendlist = sendlist;
		this.mInflater = LayoutInflater.from(this.context);
	}

	@Override
	public int getCount() {
		return sendlist != null ? sendlist.size() : 0;
	}

	@Override
	public Object getItem(int arg0) {
		return sendlist == null ? null : sendlist.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater
					.inflate(R.layout.distribution_way_item, null);
			holder.item_layout = (LinearLayout) convertView
					.findViewById(R.id.item_layout);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.memo = (TextView) convertView.findViewById(R.id.memo);
			holder.cost = (TextView) convertView.findViewById(R.id.cost);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// A null entry is skipped entirely, so a recycled view keeps the text and background of
		// whatever row it showed before.
		if (sendlist.get(position) != null) {
			if (sendposition == position)
				holder.item_layout.setBackgroundColor(context.getResources()
						.getColor(R.color.org));
			else
				holder.item_layout.setBackgroundColor(context.getResources()
						.getColor(R.color.white));
			// Types 1 and 3 share one branch and 2 and 4 the other, each picking one of two fixed
			// labels; any other type leaves the name text as the recycled view last had it.
			if (sendlist.get(position).getType() == 1
					|| sendlist.get(position).getType() == 3) {
				holder.name.setText(sendlist.get(position).getType() == 1 ? setTextColor("普通/送货上门")
						: setTextColor("加急/送货上门"));
			} else if (sendlist.get(position).getType() == 2
					|| sendlist.get(position).getType() == 4) {
				holder.name.setText(sendlist.get(position).getType() == 2 ? setTextColor("普通/站点自提")
						: setTextColor("加急/站点自提"));
			}
			holder.memo.setText(sendlist.get(position).getDescr());
			holder.cost.setText("￥" + sendlist.get(position).getCost());
		}

		return convertView;
	}

	/** 设置颜色 */
	public SpannableStringBuilder setTextColor(String texts) {
		SpannableStringBuilder builders = new SpannableStringBuilder(texts);
		ForegroundColorSpan whiteSpans1 = new ForegroundColorSpan(
				context.getResources().getColor(R.color.black));
		// The span covers just the first '/' character; for a label whose third character is the
		// slash, index1 is 2 and the span is [2, 3).
		int index1 = texts.indexOf("/");
		builders.setSpan(whiteSpans1, index1, index1 + 1,
				Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		return builders;
	}

	/**
	 * Redrawing through notifyDataSetChanged is what moves the highlight, since getView compares
	 * each position with sendposition.
	 */
	public void setSelect(int select) {
		this.sendposition = select;
		this.notifyDataSetChanged();
	}

}
