package com.ralrarix.app.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.ralrarix.app.fragment.TestFragment;

/**
 * The four order tabs of MyOrderActivity: 待付款, 待收货, 已完成, 退货.
 */
public class TestFragmentAdapter extends FragmentPagerAdapter {
	public TestFragmentAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		return TestFragment.newInstance(position);
	}

	@Override
	public int getCount() {
		return 4;
	}
}
