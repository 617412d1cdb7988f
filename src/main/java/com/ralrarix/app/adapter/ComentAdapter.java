/*
 * Binds a list of comments where each row layout contains two alternative sub-layouts. A comment
 * of type 1 shows coment_layout with black text; any other type shows own_coment_layout with
 * darkorange text. Exactly one half is visible per row. Both halves load the avatar through
 * Volley's ImageLoader on the shared MyApplication.mQueue, with the same default and error icon.
 */
package com.ralrarix.app.adapter;

import android.content.Context;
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
import com.ralrarix.app.bean.ComentBan;
import com.ralrarix.app.view.UrlBitmapCache;

import java.util.ArrayList;

public class ComentAdapter extends BaseAdapter {
	private Context context;

	// 将xml文件转换成view节点
	private LayoutInflater mInflater;
	/**
	 * Holds the caller's list reference. There is no default value, so a null list gives zero
	 * rows.
	 */
	private ArrayList<ComentBan> conentlist;
	private ImageLoader imageLoader;

	public ComentAdapter(Context context, ArrayList<ComentBan> conentlist) {
		this.context = context;
		this.conentlist = conentlist;
		mInflater = LayoutInflater.from(this.context);
		// Creates the app-wide Volley queue if it does not exist yet. This adapter's ImageLoader
		// has its own UrlBitmapCache.
		if (MyApplication.mQueue == null) {
			MyApplication.mQueue = Volley.newRequestQueue(context);
		}
		imageLoader = new ImageLoader(MyApplication.mQueue,
				new UrlBitmapCache());
	}

	public int getCount() {
		return conentlist != null ? conentlist.size() : 0;
	}

	/**
	 * Returns null for a null list; an out-of-range position still throws.
	 */
	public Object getItem(int position) {
		return conentlist == null ? null : conentlist.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// The holder caches views for both halves so a recycled row can switch between them
		// without re-inflating.
		if (convertView == null) {
			holder = new ViewHolder();
			// 获得convertView，设置使用哪一行用什么布局显示
			convertView = mInflater.inflate(R.layout.coment_itemlayout, null);
			holder.coment_layout = (LinearLayout) convertView
					.findViewById(R.id.coment_layout);
			holder.own_coment_layout = (LinearLayout) convertView
					.findViewById(R.id.own_coment_layout);
			holder.userImg = (NetworkImageView) convertView
					.findViewById(R.id.userImg);// 用户图片
			holder.usernick = (TextView) convertView
					.findViewById(R.id.usernick);
			holder.content = (TextView) convertView.findViewById(R.id.content);
			holder.time = (TextView) convertView.findViewById(R.id.time);

			holder.own_userImg = (NetworkImageView) convertView
					.findViewById(R.id.own_userImg);// 用户图片
			holder.own_usernick = (TextView) convertView
					.findViewById(R.id.own_usernick);
			holder.own_content = (TextView) convertView
					.findViewById(R.id.own_content);
			holder.own_time = (TextView) convertView.findViewById(R.id.own_time);
			// 设置一个ViewHolder对象来存取控件，使用setTag()保存在converView中
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Null entries skip binding entirely.
		if (conentlist.get(position) != null) {
			// Type 1 selects the first half; any other value, including 0 or negatives, falls to
			// the second. Both visibilities are set on every bind because a recycled row may have
			// shown the other half.
			if (conentlist.get(position).getType() == 1) { // 别人评论
				holder.coment_layout.setVisibility(View.VISIBLE);
				holder.own_coment_layout.setVisibility(View.GONE);
				holder.usernick.setText(conentlist.get(position).getName());// 用户昵称
				// Text colour is reapplied each time, so each half keeps its own colour however
				// rows are reused.
				holder.content.setTextColor(context.getResources().getColor(
						R.color.black));
				holder.content
						.setText(conentlist.get(position).getContent());
				holder.time.setText(conentlist.get(position).getDate());
				// 默认图片
				holder.userImg.setScaleType(ImageView.ScaleType.FIT_XY);
				holder.userImg.setDefaultImageResId(R.drawable.userimg_default);
				holder.userImg.setErrorImageResId(R.drawable.userimg_default);
				// If setImageUrl throws, an empty URL is used so the default avatar set above
				// shows.
				try {
					holder.userImg.setImageUrl(conentlist.get(position)
							.getImageUrl(), imageLoader);
				} catch (Exception e) {
					holder.userImg.setImageUrl("", imageLoader);
				}
			} else {
				// Mirrors the first branch on the own_ views, differing only in which half is
				// visible and the darkorange text colour.
				holder.coment_layout.setVisibility(View.GONE);
				holder.own_coment_layout.setVisibility(View.VISIBLE);
				holder.own_usernick.setText(conentlist.get(position).getName());// 用户昵称
				holder.own_content.setTextColor(context.getResources().getColor(
						R.color.darkorange));
				holder.own_content.setText(conentlist.get(position).getContent());
				holder.own_time.setText(conentlist.get(position).getDate());
				// 默认图片
				holder.own_userImg.setScaleType(ImageView.ScaleType.FIT_XY);
				holder.own_userImg
						.setDefaultImageResId(R.drawable.userimg_default);
				holder.own_userImg
						.setErrorImageResId(R.drawable.userimg_default);
				// Same fallback as the first branch: an exception leaves the default avatar.
				try {
					holder.own_userImg.setImageUrl(conentlist.get(position)
							.getImageUrl(), imageLoader);
				} catch (Exception e) {
					holder.own_userImg.setImageUrl("", imageLoader);
				}
			}
		}
		return convertView;
	}

	/**
	 * Two parallel sets of views, one per sub-layout. Only the set matching the item's type is
	 * written on each bind.
	 */
	private static class ViewHolder {
		LinearLayout coment_layout;
		LinearLayout own_coment_layout;
		NetworkImageView userImg;
		TextView usernick;
		TextView content;
		TextView time;

		NetworkImageView own_userImg;
		TextView own_usernick;
		TextView own_content;
		TextView own_time;
	}
}
