/*
 * Shows goods rows with an image, name, two descriptions, a divider and a strip of keyword tags. A
 * button on each row toasts the row's position. The keyword tags are built only when a row view is
 * first inflated, one per list entry. addTextView measures each tag and adds it only while the
 * running total in mWidth stays within mLayoutWidth. mWidth carries that total across calls and is
 * reset to 0 after each strip.
 */
package com.ralrarix.app.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;
import com.ralrarix.app.MyApplication;
import com.ralrarix.app.R;
import com.ralrarix.app.bean.Order;
import com.ralrarix.app.util.StringUtil;
import com.ralrarix.app.view.UrlBitmapCache;

import java.util.ArrayList;

public class SuperValueItemAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<Order> oList;
	/**
	 * w and h are UNSPECIFIED measure specs, so measure gives each tag its natural size.
	 * mLayoutWidth is the screen width minus 120sp.
	 */
	private int w, h, mWidth, mLayoutWidth;
	private LinearLayout.LayoutParams mLayoutParams;
	private ImageLoader imageLoader;
	private LayoutInflater mInflater;

	public SuperValueItemAdapter(Context context, ArrayList<Order> order) {
		this.context = context;
		this.oList = order;
		if (this.context != null) {
			w = View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED);
			h = View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED);

			mLayoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			// The 8sp right margin matches the 8sp that addTextView adds to the running width for
			// every tag but the last.
			mLayoutParams.setMargins(0, 0, StringUtil.sp2px(context, 8), 0);
			mInflater = LayoutInflater.from(this.context);
			mLayoutWidth = MyApplication.width - StringUtil.sp2px(context, 120);
			if (MyApplication.mQueue == null) {
				MyApplication.mQueue = Volley.newRequestQueue(context);
			}
			imageLoader = new ImageLoader(MyApplication.mQueue,
					new UrlBitmapCache());
		}
	}

	@Override
	public int getCount() {
		return this.oList != null ? this.oList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return this.oList == null ? null : this.oList.get(position);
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
			convertView = mInflater.inflate(R.layout.super_value_adapter_item,
					null);
			holder.line_layout = (LinearLayout) convertView
					.findViewById(R.id.line_layout);
			holder.keyword_layout = (LinearLayout) convertView
					.findViewById(R.id.keyword_layout);
			holder.goods_image = (NetworkImageView) convertView
					.findViewById(R.id.goods_image);
			holder.goods_name = (TextView) convertView
					.findViewById(R.id.goods_name);
			holder.goods_describe = (TextView) convertView
					.findViewById(R.id.goods_describe);
			holder.package_describe = (TextView) convertView
					.findViewById(R.id.package_describe);
			holder.goods_describe_btn = (ImageView) convertView
					.findViewById(R.id.goods_describe_btn);
			// Tags exist only for freshly inflated rows, and recycled rows keep their strip. The
			// number of tags equals the list size, and the labels are fixed text plus the index,
			// not data from the item.
			if (this.oList != null && this.oList.size() > 0) {

				for (int i = 0; i < this.oList.size(); i++) {
					String tempText;
					if (i == 0) {
						tempText = "关键" + i;
					} else if (i == 1) {
						tempText = "关键字" + i;
					} else {
						tempText = "关键字耶" + i;
					}
					addTextView(holder.keyword_layout, tempText, mLayoutParams,
							i);
				}
				// Reset so the next inflated row measures its strip from zero.
				mWidth = 0;
			}
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (this.oList != null && this.oList.size() > 0) {
			// 显示分割线
			if (position == 0) {
				holder.line_layout.setVisibility(View.GONE);
			} else {
				holder.line_layout.setVisibility(View.VISIBLE);
			}
			Order or = this.oList.get(position);
			holder.goods_image.setDefaultImageResId(R.drawable.icon_small);
			holder.goods_image.setErrorImageResId(R.drawable.icon_small);
			holder.goods_image.setScaleType(ImageView.ScaleType.FIT_XY);
			try {
				holder.goods_image.setImageUrl(or.getPic(), imageLoader);
			} catch (Exception e) {
				holder.goods_image.setImageUrl("", imageLoader);
			}
			// goods_name shows getId, and both description fields show getTitle.
			holder.goods_name.setText(or.getId());
			holder.goods_describe.setText(or.getTitle());
			holder.package_describe.setText(or.getTitle());
			// The position is stored on the button so the shared-style listener can read it back
			// from the view.
			holder.goods_describe_btn.setTag(position);
			holder.goods_describe_btn
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							String id = String.valueOf(v.getTag());
							Toast.makeText(context, "待定" + id, Toast.LENGTH_SHORT)
									.show();
						}
					});
		}
		return convertView;
	}

	public void addTextView(LinearLayout ll, String keyword, ViewGroup.LayoutParams params,
			int index) {
		TextView text = new TextView(context);
		text.setLines(1);
		text.setBackgroundResource(R.drawable.review_shopping_item_tab_bg);
		text.setText(keyword);
		text.setTextColor(context.getResources().getColor(R.color.gray5));
		text.setTextSize(7);
		text.setPadding(StringUtil.sp2px(context, 7),
				StringUtil.sp2px(context, 4), StringUtil.sp2px(context, 7),
				StringUtil.sp2px(context, 4));
		// Only non-last tags get the margin params. The last tag is therefore counted without the
		// 8sp gap.
		if (index != oList.size() - 1) {
			text.setLayoutParams(mLayoutParams);
		}
		text.measure(w, h);
		int textWidth = text.getMeasuredWidth();
		// Worked example with 8sp at 16px and three tags of widths 40, 50 and 30: mWidth becomes
		// 56, then 122, then 152. mWidth grows even when a tag is skipped, so once one tag
		// overflows, every later tag is skipped too.
		if (index == oList.size() - 1) {
			mWidth += textWidth;
		} else {
			mWidth += StringUtil.sp2px(context, 8) + textWidth;
		}
		Log.e("", "mWidth:" + mWidth);
		Log.e("", "mLayoutWidth:" + mLayoutWidth);
		if (mWidth <= mLayoutWidth) {
			ll.addView(text);
		}
	}

	private static class ViewHolder {
		LinearLayout line_layout, keyword_layout;
		NetworkImageView goods_image;
		TextView goods_name;// 产品名称
		TextView goods_describe;// 产品名称描述
		TextView package_describe;// 套餐名称描述
		ImageView goods_describe_btn;// 更多套餐描述
	}
}
