/*
 * Maps a list of Motoyearban items to brand_textview_list rows, putting a brand and series label,
 * built once in the constructor, before each year name.
 */
package com.ralrarix.app.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralrarix.app.R;
import com.ralrarix.app.bean.MotoTypeBean;
import com.ralrarix.app.bean.Motoyearban;

import java.util.ArrayList;

/**
 * Model years of one series; each row reads "brand series year".
 */
public class MotoYearAdapter extends BaseAdapter {
	private final Activity activity;
	/**
	 * Typed loosely, but getView casts each item to Motoyearban, so any other element fails only
	 * when its row is drawn.
	 */
	private final ArrayList<?> years;
	private final String prefix;

	public MotoYearAdapter(Activity activity, ArrayList<?> years, MotoTypeBean motoType, String mrandName) {
		this.activity = activity;
		this.years = years;
		// Fixed here, so later changes to the brand or series are not shown. Example: brand "X"
		// and series "Y" give "X Y " before each year.
		this.prefix = motoType.getMotoName() + " " + mrandName + " ";
	}

	@Override
	public int getCount() {
		return years.size();
	}

	@Override
	public Object getItem(int position) {
		return years.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the row id; no id from the data is used.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A recycled row is reused as is; only the name text is set on each bind.
			convertView = activity.getLayoutInflater().inflate(R.layout.brand_textview_list, parent, false);
		}
		((TextView) convertView.findViewById(R.id.name)).setText(prefix + ((Motoyearban) years.get(position)).getName());
		return convertView;
	}
}
