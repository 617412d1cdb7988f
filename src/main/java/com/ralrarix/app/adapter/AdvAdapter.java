/*
 * Pages through home-page banners, one ImageView per page, as an endless carousel when there is
 * more than one banner. Each page's image loads through a BitmapManager with a poster placeholder.
 * A tap logs a Umeng "banner" event, stops the pager's auto-scroll and opens a screen chosen by
 * the banner's type.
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

import com.ralrarix.app.CowCoffeetItemActivity;
import com.ralrarix.app.GiftActivity;
import com.ralrarix.app.GoodsDetilsActivity;
import com.ralrarix.app.GoodsListActivity;
import com.ralrarix.app.R;
import com.ralrarix.app.WebViewShow;
import com.ralrarix.app.bean.ADBean;
import com.ralrarix.app.util.BitmapManager;
import com.ralrarix.app.view.AutoScrollViewPager;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 首页广告适配器
 *
 */
public class AdvAdapter extends PagerAdapter {   
	private Context context;
	private int count;
	private AutoScrollViewPager view_pager;
	private BitmapManager bmpManager;
	/**
	 * Indexed by type minus 1 for types 1 to 4: 1 opens goods details, 2 CowCoffeetItemActivity, 3
	 * the in-app browser and 4 gifts.
	 */
	private Class<?>[] intent = { GoodsDetilsActivity.class,
			CowCoffeetItemActivity.class,  WebViewShow.class,  GiftActivity.class};
	private List<ADBean> list;


	public AdvAdapter(Context context, List<ADBean> list,AutoScrollViewPager view_pager,int count) { 
		this.context = context;
		this.view_pager=view_pager;
		// count is the number of banners and must not exceed list.size(); pages are mapped to
		// banners with position % count.
		this.count = count;
		this.list = list;
		bmpManager = new BitmapManager(R.drawable.poster_default);
	}

	@Override
	public int getCount() {
		// With two or more banners, the pager reports Integer.MAX_VALUE pages, so swiping never
		// reaches an end. With 0 or 1 banners it reports that count, so instantiateItem never runs
		// with a count of 0 and the modulo never divides by zero.
		return (count > 1 ? Integer.MAX_VALUE : count);    
	}   

	@Override    
	public Object instantiateItem(ViewGroup container, int position) { 
		ImageView imageView = new ImageView(context);
		imageView.setAdjustViewBounds(true);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		ViewGroup.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		imageView.setLayoutParams(params);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		// For example, with count 3, page 7 shows banner 7 % 3 = 1.
		bmpManager.loadBitmap(list.get(position % count).getLogo(), imageView);
		((ViewPager) container).addView(imageView);
		imageView.setOnClickListener(new PosterClickListener(position % count));
		return imageView; 
	}  
	
	@Override       
	public void destroyItem(ViewGroup container, int position, Object object) {     
		((ViewPager) container).removeView((ImageView) object);  
	}  
  
	@Override    
	public boolean isViewFromObject(View arg0, Object arg1) {       
		// The page key returned by instantiateItem is the ImageView itself, so an identity
		// comparison is enough.
		return arg0 == arg1;  
	}

	class PosterClickListener implements View.OnClickListener {
		private int position;

		public PosterClickListener(int position) {
			this.position = position;

		}

		@Override
		public void onClick(View v) {
			Map<String,String>m = new HashMap<String ,String>();
			// The event map has a single entry whose key and value are both the banner type.
			m.put(String.valueOf(list.get(position%count).getType()), String.valueOf(list.get(position%count).getType()));
			MobclickAgent.onEventValue(context, "banner",m, 0);
			view_pager.stopAutoScroll();
			// Each type passes its own extras. Type 3 sends the title and URL that WebViewShow
			// reads as ExtraTitle and ExtraWebUrl. Type 7 opens GoodsListActivity with the banner
			// id and type 10. Any other type only logs the event and stops scrolling.
			if (list.get(position % count).getType() == 1) {
				Intent intents = new Intent(context,
						intent[list.get(position % count).getType() - 1]);
				intents.putExtra("goodsid", list.get(position % count).getId());
				context.startActivity(intents);
			} else if (list.get(position % count).getType() == 2) {
				Intent intents = new Intent(context,
						intent[list.get(position % count).getType() - 1]);
				intents.putExtra("id", list.get(position % count).getId());
				context.startActivity(intents);
			} else if (list.get(position % count).getType() == 3) {
				if (list.get(position % count).getType() - 1 >= 0) {
					Intent intents = new Intent(context,
							intent[list.get(position % count).getType() - 1]);
					intents.putExtra("ExtraTitle", "促销活动");
					// webview地址
					intents.putExtra("ExtraWebUrl", list.get(position % count)
							.getUrl());
					context.startActivity(intents);
				}
			} else if (list.get(position % count).getType() == 4) {
				Intent intents = new Intent(context,
						intent[list.get(position % count).getType() - 1]);
				intents.putExtra("id", list.get(position % count).getId());
				intents.putExtra("discountType", 1);
				intents.putExtra("type", 1);
				context.startActivity(intents);
			} else if(list.get(position % count).getType() == 7){
				Intent intents = new Intent(context,
						GoodsListActivity.class);
				intents.putExtra("bannerid", list.get(position % count).getBannerId());
				intents.putExtra("type", 10);
				context.startActivity(intents);
			}
		}
	}
}
