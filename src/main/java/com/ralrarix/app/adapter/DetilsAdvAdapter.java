/*
 * Shows a list of image URLs as ViewPager pages, each page a NetworkImageView that opens
 * GoodsDetilsImageActivity with the whole list and the tapped index. With more than one image the
 * page count is Integer.MAX_VALUE and each position is reduced modulo count, so the pager seems to
 * loop without end.
 */
package com.ralrarix.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;
import com.ralrarix.app.GoodsDetilsImageActivity;
import com.ralrarix.app.MyApplication;
import com.ralrarix.app.R;
import com.ralrarix.app.view.UrlBitmapCache;

import java.util.ArrayList;

public class DetilsAdvAdapter extends PagerAdapter {
	private int count;

	@Override
	public int getCount() {
		// count comes from the constructor's adv argument, not from list.size(). With three
		// images, page 7 shows index 7 % 3 = 1, the second URL.
		return count > 1 ? Integer.MAX_VALUE : count;
	}

	private ArrayList<String> list;

	public DetilsAdvAdapter(Context context, ArrayList<String> list, int adv) {
		this.context = context;
		this.count = adv;
		this.list = list;
		if (MyApplication.mQueue == null) {
			MyApplication.mQueue = Volley.newRequestQueue(context);
		}
		imageLoader = new ImageLoader(MyApplication.mQueue, new UrlBitmapCache());
	}

	private Context context;
	private ImageLoader imageLoader;

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		NetworkImageView image = new NetworkImageView(context);
		image.setAdjustViewBounds(true);
		image.setScaleType(ImageView.ScaleType.FIT_XY); // 设置适应属性
		ViewGroup.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		image.setLayoutParams(params);
		// With an empty list the view gets the default drawable but is not added to the container.
		if(list.size()!=0) {
			image.setDefaultImageResId(R.drawable.default_img);// 开始默认显示
			image.setErrorImageResId(R.drawable.default_img);
			image.setScaleType(ImageView.ScaleType.FIT_XY); // 设置适应属性
			try {
				image.setImageUrl(list.get(position % count), imageLoader);
			} catch (Exception e) {
				image.setImageUrl("", imageLoader);
			}
			((ViewPager) container).addView(image);
		}else {
			image.setImageResource(R.drawable.default_img);
		}
		image.setOnClickListener(new PosterClickListener(position % count));
		return image;
	}

	class PosterClickListener implements View.OnClickListener {

		private int position;

		public PosterClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			Intent intents = new Intent(context, GoodsDetilsImageActivity.class);
			intents.putExtra("list", list);
			intents.putExtra("position", position % count);
			context.startActivity(intents);
		}
	}

	/**
	 * Removes the view that instantiateItem added; isViewFromObject can compare by identity
	 * because instantiateItem returns that view as its key.
	 */
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager) container).removeView((ImageView) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
