/*
 * Read-only list adapter for CattlePenGoods rows, showing name, autocode, stock, sales, expiry
 * date and an image loaded via Volley's ImageLoader on the shared MyApplication.mQueue. getView
 * only binds data; rows have no click handling.
 */
package com.ralrarix.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;
import com.ralrarix.app.MyApplication;
import com.ralrarix.app.R;
import com.ralrarix.app.bean.CattlePenGoods;
import com.ralrarix.app.view.UrlBitmapCache;

import java.util.ArrayList;

public class CattlePenGoodsAdapter extends BaseAdapter {
	private Context context;
	// 将xml文件转换成view节点
	private LayoutInflater mInflater;

	private ImageLoader imageLoader;

	/**
	 * The constructor swaps this empty list for the caller's reference, so the adapter sees the
	 * caller's later changes.
	 */
	private ArrayList<CattlePenGoods> cgoodslist = new ArrayList<CattlePenGoods>();

	public CattlePenGoodsAdapter(Context context,
			ArrayList<CattlePenGoods> cgoodslist) {
		this.context = context;
		this.cgoodslist = cgoodslist;
		mInflater = LayoutInflater.from(this.context);
		// Creates the shared Volley queue only if no earlier code has done so. The ImageLoader
		// below uses its own UrlBitmapCache.
		if (MyApplication.mQueue == null) {
			MyApplication.mQueue = Volley.newRequestQueue(context);
		}
		imageLoader = new ImageLoader(MyApplication.mQueue,
				new UrlBitmapCache());
	}

	public int getCount() {
		// A null list reports zero rows.
		return cgoodslist != null ? cgoodslist.size() : 0;
	}

	public Object getItem(int position) {
		return cgoodslist == null ? null : cgoodslist.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// Inflates and tags a ViewHolder only for fresh rows. Recycled rows reuse the tagged
		// holder and are rebound below.
		if (convertView == null) {
			holder = new ViewHolder();
			// 获得convertView，设置使用哪一行用什么布局显示
			convertView = mInflater.inflate(
					R.layout.cattlepen_goods_list_layout, null);
			holder.goods_image = (NetworkImageView) convertView
					.findViewById(R.id.goods_image);// 店家商品图片
			holder.goods_name = (TextView) convertView
					.findViewById(R.id.goods_name);
			holder.goods_describe = (TextView) convertView
					.findViewById(R.id.goods_describe);
			holder.hnum = (TextView) convertView.findViewById(R.id.hnum);
			holder.snum = (TextView) convertView.findViewById(R.id.snum);
			holder.validity = (TextView) convertView.findViewById(R.id.validity);
			// 设置一个ViewHolder对象来存取控件，使用setTag()保存在converView中
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Null entries are skipped, leaving whatever the row last showed.
		if (cgoodslist.get(position) != null) {
			holder.goods_name.setText(cgoodslist.get(position).getName());// 产品名称
			holder.goods_describe
					.setText(cgoodslist.get(position).getAutocode());
			// Each count gets a fixed label, e.g. a stock of 20 reads "库存 20" and a date value is
			// shown after "有效期至 ".
			holder.hnum.setText("库存 " + cgoodslist.get(position).getHnum());
			holder.snum.setText("销量 " + cgoodslist.get(position).getSnum());
			holder.validity.setText("有效期至 "
					+ cgoodslist.get(position).getDate());
			// 默认图片
			holder.goods_image
					.setDefaultImageResId(R.drawable.goods_default_icon);
			holder.goods_image
					.setErrorImageResId(R.drawable.goods_default_icon);
			holder.goods_image.setScaleType(ImageView.ScaleType.FIT_XY);
			// Any exception from setImageUrl falls back to an empty URL so the placeholder icon
			// remains.
			try {
				holder.goods_image.setImageUrl(cgoodslist.get(position)
						.getUrlimage(), imageLoader);
			} catch (Exception e) {
				holder.goods_image.setImageUrl("", imageLoader);
			}
		}
		return convertView;
	}

	private static class ViewHolder {
		NetworkImageView goods_image;
		TextView goods_name;
		TextView goods_describe;
		TextView hnum;
		TextView snum;
		TextView validity;
	}

}
