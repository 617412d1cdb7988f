/*
 * Shows a list of strings, one per row, in the name TextView of parts_type_item. Recycled rows are
 * reused through a ViewHolder stored as the view's tag, and getCount reports 0 when the list is
 * null.
 */
package com.ralrarix.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralrarix.app.R;

import java.util.ArrayList;

public class PartsTypeAdapter extends BaseAdapter{

	private Context context;
	private ArrayList<String> m_hislist;
	private LayoutInflater mInflater;
	private static class ViewHolder{
		TextView name;
	}

	public PartsTypeAdapter(Context context, ArrayList<String> m_hislist){
		this.context = context;
		this.m_hislist = m_hislist;
		mInflater = LayoutInflater.from(this.context);
	}

	@Override
	public int getCount() {
		return m_hislist!=null ? m_hislist.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return m_hislist==null ? null : m_hislist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Inflation and the findViewById lookup happen once per row view; later binds only set the
		// text.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.parts_type_item, null);
			holder.name = (TextView)convertView.findViewById(R.id.name);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		if(m_hislist !=null){
			holder.name.setText(m_hislist.get(position));
		}
		return convertView;
	}
}
