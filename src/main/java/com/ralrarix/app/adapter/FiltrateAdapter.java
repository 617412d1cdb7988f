/*
 * Lists Filtrate entries by name, showing the image view as a tick beside each entry whose select
 * flag is 1 and hiding it for the rest. Rows are recycled through a view holder stored in the
 * view's tag.
 */
package com.ralrarix.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrarix.app.R;
import com.ralrarix.app.bean.Filtrate;

import java.util.ArrayList;

public class FiltrateAdapter extends BaseAdapter {
	private static class ViewHolder {
		TextView name;
		ImageView image;
	}

	private ArrayList<Filtrate> ptlist;
	private LayoutInflater mInflater;
	private Context context;
	/**
	 * Holds the position of the ticked row most recently drawn, so its value follows the order in
	 * which the list asks for views, not list order.
	 */
	private int select;/* 表示勾选的，但非点击*/

	public FiltrateAdapter(Context context, ArrayList<Filtrate> ptlist) {
		this.context = context;
		this.ptlist = ptlist;
		this.mInflater = LayoutInflater.from(this.context);
	}

	@Override
	public int getCount() {
		return ptlist != null ? ptlist.size() : 0;
	}

	@Override
	public Object getItem(int arg0) {
		return ptlist == null ? null : ptlist.get(arg0);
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
			convertView = mInflater.inflate(R.layout.filtrate_item, null);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.image = (ImageView) convertView.findViewById(R.id.image);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// A null entry is skipped, leaving a recycled view with its previous name and tick.
		if (ptlist.get(position) != null) {
			if (ptlist.get(position).getSelect() == 1) {
				select = position;
				holder.image.setVisibility(View.VISIBLE);
			} else
				holder.image.setVisibility(View.GONE);
			holder.name.setText(ptlist.get(position).getName());
		}

		return convertView;
	}
}
