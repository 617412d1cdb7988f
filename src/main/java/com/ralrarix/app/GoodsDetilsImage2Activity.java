/*
 * Full-screen image gallery: it takes a list of image URL strings ("list") and a start index
 * ("position"). It builds one indicator dot per image and a HackyViewPager whose listener moves
 * the highlighted dot as pages change. The static adapter inflates a DragImageView per page. It
 * loads the image through BitmapManager, or uses a placeholder when the URL is empty. After the
 * first layout it hands the view the screen width and the height minus the status bar.
 */
package com.ralrarix.app;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralrarix.app.adapter.HackyViewPager;
import com.ralrarix.app.util.BitmapManager;
import com.ralrarix.app.util.ConnUtil;
import com.ralrarix.app.view.DragImageView;

import java.util.ArrayList;

public class GoodsDetilsImage2Activity extends TitleActivity {
	private LinearLayout viewGroup;// 图片预览底部布局
	private int showing = 0;// 现在显示的图片位置
	private ViewPager mViewPager;
	private ArrayList<String> listimage;
	/**
	 * Static so that the static SamplePagerAdapter can read the sizes measured in onCreate.
	 */
	static int window_width, window_height;// 屏幕宽、高
	private ImageView[] imageViews = null;// 预览imageView数组
	float startX = 0, startY = 0, endX = 0, endY = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ConnUtil.settitlebg(this, 2131230723);
		setContentView(R.layout.fragment_mid_ad);
		WindowManager wm = this.getWindowManager();
		window_width = wm.getDefaultDisplay().getWidth();
		window_height = wm.getDefaultDisplay().getHeight();

		showing = getIntent().getIntExtra("position", 0);
		listimage = (ArrayList<String>) getIntent().getSerializableExtra(
				"list");
		viewGroup = (LinearLayout) findViewById(R.id.viewGroup);
		// One dot per image: an empty list gives no dots and a pager with zero pages.
		imageViews = new ImageView[listimage.size()];

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		for (int i = 0; i < listimage.size(); i++) {
			ImageView imageView = new ImageView(this);
			imageViews[i] = imageView;
			// The dot of the starting image is highlighted; onPageSelected moves the highlight afterwards.
			if (i == showing) {
				imageViews[i]
						.setBackgroundResource(R.drawable.ic_viewpager_focus_ios);

			} else {
				imageViews[i]
						.setBackgroundResource(R.drawable.ic_viewpager_other_ios);
			}
			imageViews[i].setLayoutParams(lp);
			viewGroup.addView(imageViews[i]);
		}

		// The pager is built in code and inserted as the first child of the dot row's parent, and
		// it opens on the page passed as "position".
		mViewPager = new HackyViewPager(this);
		mViewPager.setAdapter(new SamplePagerAdapter(this, listimage));
		mViewPager.setCurrentItem(showing);
		mViewPager.setOnPageChangeListener(new GuidePageChangeListener());
		((ViewGroup) viewGroup.getParent()).addView(mViewPager, 0);
	}

	private final class GuidePageChangeListener implements
			ViewPager.OnPageChangeListener {

		public void onPageScrollStateChanged(int state) {

		}

		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		/**
		 * Clears every dot and then highlights the selected one; the length check covers an empty
		 * list.
		 */
		public void onPageSelected(int arg0) {
			showing = arg0;
			// 更新图片导航
			for (int i = 0; i < imageViews.length; i++) {
				imageViews[i]
						.setBackgroundResource(R.drawable.ic_viewpager_other_ios);
			}
			if (imageViews.length != 0) {
				imageViews[showing]
						.setBackgroundResource(R.drawable.ic_viewpager_focus_ios);
			}
		}
	}

	static class SamplePagerAdapter extends PagerAdapter {
		private ArrayList<String> itemList;
		Context context;

		private BitmapManager bmpManager;
		private ViewTreeObserver viewTreeObserver;
		/**
		 * Status bar height, cached on the adapter at 0 until the first layout pass of any page
		 * reads it from the visible window frame's top.
		 */
		int state_height;

		public SamplePagerAdapter(Context context, ArrayList<String> listimage) {
			this.context = context;
			this.itemList = listimage;
			bmpManager = new BitmapManager(R.drawable.loading);
		}

		@Override
		public int getCount() {
			return itemList.size();
		}

		@Override
		public View instantiateItem(ViewGroup container, final int position) {
			View convertView = LayoutInflater.from(context).inflate(
					R.layout.choucang_image_item, null);
			final DragImageView imageview = (DragImageView) convertView
					.findViewById(R.id.choucang_image_item);

			// An empty URL shows the loading drawable decoded at screen size, and only this branch
			// calls setmActivity.
			if (itemList.get(position).equals("")) {
				imageview.setBackgroundResource(R.drawable.loading);
				Bitmap bmp = ConnUtil.ReadBitmapById(context,
						R.drawable.loading, window_width, window_height);
				imageview.setImageBitmap(bmp);
				imageview.setmActivity(context);
			} else {
				bmpManager.loadBitmap(itemList.get(position), imageview, context);
			}
			// The listener runs once per page and removes itself, so the screen size is set only
			// after the view has been laid out.
			viewTreeObserver = imageview.getViewTreeObserver();
			viewTreeObserver
					.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

						@Override
						public void onGlobalLayout() {
							if (state_height == 0) {
								Rect frame = new Rect();
								((Activity) context)
										.getWindow().getDecorView()
										.getWindowVisibleDisplayFrame(frame);
								state_height = frame.top; // 能获取状态栏高度
							}
							imageview.setScreen_H(window_height
									- state_height);
							imageview.setScreen_W(window_width);
							imageview.getViewTreeObserver()
									.removeGlobalOnLayoutListener(this);
						}
					});

			container.addView(convertView);
			return convertView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getItemPosition(Object object) {
			// Returning POSITION_NONE makes the pager rebuild every page whenever the adapter's
			// data set changes.
			return POSITION_NONE;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

}
