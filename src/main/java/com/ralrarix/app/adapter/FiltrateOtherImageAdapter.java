/*
 * Shows Displacement entries with a network image, a name and, for an entry whose select flag is
 * 1, a strip of child buttons, one per yearlist item. The selectposition row is painted org with
 * white text and the rest grew with black. Images load through a Volley ImageLoader built on the
 * shared MyApplication.mQueue. Tapping a child button puts combined id and name extras into an
 * Intent, sets a result code derived from state and finishes the hosting screen, so the context
 * must be an Activity.
 */
package com.ralrarix.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;
import com.ralrarix.app.MyApplication;
import com.ralrarix.app.R;
import com.ralrarix.app.bean.Displacement;
import com.ralrarix.app.view.UrlBitmapCache;

import java.util.ArrayList;

public class FiltrateOtherImageAdapter extends BaseAdapter {
	private static class ViewHolder {
		TextView name;
		LinearLayout item_name_layout, brand_layout;
		NetworkImageView goods_image;

	}

	private ArrayList<Displacement> dislist;
	private LayoutInflater inflater;
	private Context ctx;
	private int selectposition = -1;
	private int state;
	private ImageLoader imageLoader = null;

	public FiltrateOtherImageAdapter(Context ctx,
			ArrayList<Displacement> dislist, int state) {
		this.ctx = ctx;
		inflater = LayoutInflater.from(ctx);
		this.dislist = dislist;
		this.state = state;
		// The request queue is created on first use and stored on MyApplication, so later adapters
		// reuse the same queue.
		if (MyApplication.mQueue == null)
			MyApplication.mQueue = Volley.newRequestQueue(ctx);

		// Each adapter gets its own ImageLoader and a new UrlBitmapCache over the shared queue.
		imageLoader = new ImageLoader(MyApplication.mQueue, new UrlBitmapCache());
	}

	@Override
	public int getCount() {
		// dislist must not be null, since its size is read directly.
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
			view = inflater.inflate(R.layout.new_car_brand_item_image, null);
			holder = new ViewHolder();
			holder.goods_image = (NetworkImageView) view
					.findViewById(R.id.goods_image);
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
				// Emptying the strip before adding buttons stops a recycled view from keeping the
				// previous row's buttons alongside the new ones.
				holder.brand_layout.removeAllViews();
				holder.brand_layout.setBackgroundColor(ctx.getResources()
						.getColor(R.color.grew));
				for (int i = 0; i < ds.getYearlist().size(); i++) {
					View items = inflater.inflate(R.layout.btn_item, null);
					TextView name = (TextView) items.findViewById(R.id.name);
					name.setText(ds.getYearlist().get(i).getName());
					// Each listener keeps the entry and the button index for the lookup made on
					// tap.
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
		// The launcher icon is shown while the image loads and again if loading fails.
		holder.goods_image
				.setDefaultImageResId(R.drawable.ic_launcher);
		holder.goods_image
				.setErrorImageResId(R.drawable.ic_launcher);
		holder.goods_image.setScaleType(ImageView.ScaleType.FIT_XY);
		// If setting the URL throws, an empty URL is set instead, which cancels any pending load
		// and leaves the default image showing.
		try {
			holder.goods_image.setImageUrl(ds.getImageUrl(),
					imageLoader);
		} catch (Exception e) {
			holder.goods_image.setImageUrl("", imageLoader);
		}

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
			// Parent and child values are joined with '|'; an entry id 5 with child id 12 gives
			// "5|12".
			data.putExtra(
					"id",
					ds.getId() + "|" + ds.getYearlist().get(pos).getId());
			data.putExtra("name", ds.getName() + "|"
					+ ds.getYearlist().get(pos).getName());
			// result code per filter level
			int result = 100;
			// Only state 1 also passes the entry's istype. States 1 to 6 give codes 100 to 600,
			// and any other state keeps 100.
			if (state == 1) {
				result = 100;
				data.putExtra("istype", ds.getIstype());
			} else if (state == 2)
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

	/**
	 * Does not redraw on its own; the list must be notified for the new highlight to appear.
	 */
	public void setSelectposition(int selectposition) {
		this.selectposition = selectposition;
	}
}
