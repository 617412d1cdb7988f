/*
 * Supplies the pages of an order pager: each of the four positions gets a new OrderListFragment
 * built from that position, and FragmentPagerAdapter asks for it only when that page has no
 * fragment yet.
 */
package com.ralrarix.app.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.ralrarix.app.fragment.OrderListFragment;

/**
 * The four order tabs of MyOrderActivity: 待付款, 待收货, 已完成, 退货.
 */
public class OrderListFragmentAdapter extends FragmentPagerAdapter {
	public OrderListFragmentAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		return OrderListFragment.newInstance(position);
	}

	@Override
	public int getCount() {
		return 4;
	}
}
