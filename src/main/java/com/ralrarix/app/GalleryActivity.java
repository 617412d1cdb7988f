package com.ralrarix.app;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ralrarix.app.util.Bimp;

/**
 * Preview of the picked photos (Bimp.tempSelectBitmap), opened at the "ID" extra. Delete removes
 * the shown photo from the selection; the caller refreshes its grid in onRestart.
 */
public class GalleryActivity extends TitleActivity implements View.OnClickListener {

	private ViewPager pager;
	private PagerAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gallery);
		findViewById(R.id.topbar_btn_return_iv).setOnClickListener(this);
		findViewById(R.id.gallery_del).setOnClickListener(this);
		pager = (ViewPager) findViewById(R.id.gallery_pager);
		adapter = new PagerAdapter() {
			@Override
			public int getCount() {
				return Bimp.tempSelectBitmap.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView image = new ImageView(GalleryActivity.this);
				image.setImageBitmap(Bimp.tempSelectBitmap.get(position).getBitmap());
				container.addView(image);
				return image;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}

			// Rebuilds every page after a delete, so pages past it show their new photos.
			@Override
			public int getItemPosition(Object object) {
				return POSITION_NONE;
			}
		};
		pager.setAdapter(adapter);
		pager.setCurrentItem(getIntent().getIntExtra("ID", 0));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.topbar_btn_return_iv:
			finish();
			break;
		case R.id.gallery_del:
			if (Bimp.tempSelectBitmap.size() > 0) {
				Bimp.tempSelectBitmap.remove(pager.getCurrentItem());
				adapter.notifyDataSetChanged();
			}
			if (Bimp.tempSelectBitmap.size() == 0) {
				finish();
			}
			break;
		}
	}
}
