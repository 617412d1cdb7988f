/*
 * Shows Displacement entries for a filter screen, painting the selectposition row org with white
 * text and the rest grew with black. An entry whose select flag is 1 expands a strip of child
 * buttons, one per yearlist item. Tapping one puts combined id and name extras into an Intent,
 * sets a result code derived from state and finishes the hosting screen, so the context must be an
 * Activity.
 */
package com.ralrarix.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralrarix.app.R;
import com.ralrarix.app.bean.Displacement;

import java.util.ArrayList;

public class FiltrateOtherAdapter extends BaseAdapter {
	private static class ViewHolder {
		TextView name;
		LinearLayout item_name_layout, brand_layout;

	}

	private ArrayList<Displacement> dislist;
	private LayoutInflater inflater;
	private Context ctx;
	/**
	 * -1 matches no row; setSelectposition does not redraw, so the caller must notify the list
	 * afterwards.
	 */
	private int selectposition = -1;
	private int state;

	public FiltrateOtherAdapter(Context ctx, ArrayList<Displacement> dislist,
			int state) {
		this.ctx = ctx;
		inflater = LayoutInflater.from(ctx);
		this.dislist = dislist;
		this.state = state;
	}

	@Override
	public int getCount() {
		// dislist must not be null here, unlike the null-checked adapters.
		return dislist.size();
	}

	@Override
	public Object getItem(int item) {
		return dislist.get(item);
	}

	@Override
	public long getItemId(int id) {
		return id;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder = null;

		if (view == null) {
			view = inflater.inflate(R.layout.new_car_brand_item, null);
			holder = new ViewHolder();
			holder.name = (TextView) view.findViewById(R.id.name);
			holder.item_name_layout = (LinearLayout) view
					.findViewById(R.id.item_name_layout);
			holder.brand_layout = (LinearLayout) view
					.findViewById(R.id.brand_layout);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		Displacement ds = dislist.get(position);
		if (ds.getSelect() == 1) {
			holder.brand_layout.setVisibility(View.VISIBLE);
			if (ds.getYearlist() != null) {
				// The strip is emptied before being rebuilt each time the row is bound, so a
				// recycled view does not pile up buttons from earlier binds.
				holder.brand_layout.removeAllViews();
				holder.brand_layout.setBackgroundColor(ctx.getResources()
						.getColor(R.color.grew));
				for (int i = 0; i < ds.getYearlist().size(); i++) {
					View items = inflater.inflate(R.layout.btn_item, null);
					TextView name = (TextView) items.findViewById(R.id.name);
					name.setText(ds.getYearlist().get(i).getName());
					// Each listener captures the entry and the button index so the tap can look up
					// the matching yearlist item.
					items.setOnClickListener(new onAllClickListener(ds, i));
					holder.brand_layout.addView(items);
				}
			}
		} else {
			holder.brand_layout.setVisibility(View.GONE);
		}
		if (selectposition == position) {
			holder.item_name_layout.setBackgroundColor(ctx.getResources()
					.getColor(R.color.org));
			holder.name.setTextColor(ctx.getResources().getColor(R.color.white));
		} else {
			holder.item_name_layout.setBackgroundColor(ctx.getResources()
					.getColor(R.color.grew));
			holder.name.setTextColor(ctx.getResources().getColor(R.color.black));
		}
		String name = ds.getName();
		holder.name.setText(name);

		return view;
	}

	@SuppressWarnings("static-access")
	class onAllClickListener implements View.OnClickListener {
		private int pos;
		private Displacement ds;

		onAllClickListener(Displacement ds, int pos) {
			this.pos = pos;
			this.ds = ds;
		}

		@Override
		public void onClick(View v) {
			Intent data = new Intent();
			// Both extras join parent and child with '|'; an entry id 5 with child id 12 gives
			// "5|12".
			data.putExtra(
					"id",
					ds.getId() + "|" + ds.getYearlist().get(pos).getId());
			data.putExtra("name", ds.getName() + "|"
					+ ds.getYearlist().get(pos).getName());
			// result code per filter level
			int result = 100;
			// States 1 to 6 give codes 100 to 600, that is 100 times state; any other state keeps
			// 100.
			if (state == 1)
				result = 100;
			else if (state == 2)
				result = 200;
			else if (state == 3)
				result = 300;
			else if (state == 4)
				result = 400;
			else if (state == 5)
				result = 500;
			else if (state == 6)
				result = 600;
			((Activity) ctx).setResult(result, data);
			((Activity) ctx).finish();
		}
	}

	public void setSelectposition(int selectposition) {
		this.selectposition = selectposition;
	}
}
