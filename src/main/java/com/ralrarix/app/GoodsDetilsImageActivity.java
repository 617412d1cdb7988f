/*
 * Shows a swipeable full-screen gallery of zoomable photos, driven by the intent extras "list"
 * (image addresses), "position" (start page) and "one_photo". In list mode onCreate adds one dot
 * ImageView per address to viewGroup, then adds a pager whose adapter loads each address into a
 * PhotoView through a BitmapManager. The page listener keeps showing equal to the current page and
 * moves the highlighted dot to it. In one_photo mode no dots are built, and the adapter shows a
 * single page holding MyApplication.bmp, if it is set.
 */
package com.ralrarix.app;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;

import com.ralrarix.app.adapter.HackyViewPager;
import com.ralrarix.app.util.BitmapManager;
import com.ralrarix.app.util.ConnUtil;
import com.ralrarix.app.zoom.PhotoView;

import java.util.ArrayList;

 /**
  * 详情图片查看
  */
public class GoodsDetilsImageActivity extends TitleActivity {
	/**
	 * Current page index; it starts from the "position" extra (0 if absent) and the page listener
	 * rewrites it on every swipe.
	 */
	private int showing=0;
	private ArrayList<String> listimage;
	private LinearLayout viewGroup;
	/**
	 * One dot per image, in the same order as listimage, so pager page i always pairs with dot i.
	 */
	private ImageView[] imageViews = null;
	private LinearLayout viewpage_layout;
	private boolean one_photo;
	private ViewPager mViewPager;
	float startX = 0.0F;
	float startY = 0.0F;
	float endX = 0.0F;
	float endY = 0.0F;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ConnUtil.settitlebg(this, 2131230723);
		setContentView(2130903154);

		showing = getIntent().getIntExtra("position", 0);
		listimage = (ArrayList<String>) getIntent().getSerializableExtra("list");
		one_photo = getIntent().getBooleanExtra("one_photo", false);
		viewGroup = (LinearLayout) findViewById(R.id.viewGroup);
		viewpage_layout = (LinearLayout) findViewById(R.id.viewpage_layout);

		if(!one_photo){
			// Dots are only created in list mode; their count follows the list size.
			imageViews = new ImageView[listimage.size()];
		    LayoutParams lp = new LinearLayout.LayoutParams  
		           (LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);  
			for(int i=0;i<listimage.size();i++){
				ImageView imageView = new ImageView(this);
				imageViews[i] = imageView;
				// Only dot 0 starts highlighted; when position is not 0, setCurrentItem below
				// fires onPageSelected, which moves the highlight to the start dot.
				if(i==0){
					imageViews[i].setBackgroundResource(2130837955);
				}else{
					imageViews[i].setBackgroundResource(2130837956);
				}
				imageViews[i].setLayoutParams(lp);
				viewGroup.addView(imageViews[i]);
			}

		    // The pager is built in code rather than inflated, so it exists only after it is added
		    // to viewpage_layout.
		    mViewPager = new HackyViewPager(this);
			mViewPager.setAdapter(new SamplePagerAdapter(this,listimage));
			mViewPager.setOnPageChangeListener(new GuidePageChangeListener());
			mViewPager.setCurrentItem(showing);
			viewpage_layout.addView(mViewPager);
		}else{
		    mViewPager = new HackyViewPager(this);
			mViewPager.setAdapter(new SamplePagerAdapter(this,true));
			mViewPager.setOnPageChangeListener(new GuidePageChangeListener());
			viewpage_layout.addView(mViewPager);
		}
	}

	private final class GuidePageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
		@Override
		public void onPageSelected(int position) {
			showing = position;
			// Every dot is reset before one is highlighted, e.g. swiping from page 2 to 3
			// unhighlights dot 2 and highlights dot 3.
			for(int i=0;i<imageViews.length;i++){
				imageViews[i].setBackgroundResource(2130837956);
			}
			if (imageViews.length != 0)
				imageViews[showing].setBackgroundResource(2130837955);
		}
	}

	static class SamplePagerAdapter extends PagerAdapter {
		private Context context;
		private BitmapManager bmpManager;
		private ArrayList<String> itemList;
		private boolean one_photo;
		/**
		 * List constructor: the only one that sets itemList and bmpManager, which getCount and
		 * instantiateItem then need whenever one_photo is false.
		 */
		public SamplePagerAdapter(Context context, ArrayList<String> itemList) {
			this.itemList = itemList;
			this.context = context;
			bmpManager = new BitmapManager(2130837959);
		}

		/**
		 * Single-photo constructor leaves itemList and bmpManager unset, so it relies on one_photo
		 * being true.
		 */
		public SamplePagerAdapter(Context context, boolean one_photo) {
			this.context = context;
			this.one_photo = one_photo;
		}

		@Override
		public int getCount() {
			if(one_photo){
				return 1;
			}else{
				return itemList.size();
			}
		}

		@Override
		public View instantiateItem(ViewGroup container, int position) {
			PhotoView photoView = new PhotoView(context);
			if(one_photo){
				// If no bitmap is held, the page stays an empty PhotoView.
				if(MyApplication.bmp!=null){
					photoView.setImageBitmap(MyApplication.bmp);
				}
			}else{
				bmpManager.loadBitmap(itemList.get(position), photoView);
			}
			// The view added here is also the returned key, which is why isViewFromObject compares
			// by identity and destroyItem can remove it directly.
			container.addView(photoView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			return photoView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}
}
