package com.ralrarix.app.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.ralrarix.app.bean.MenuBan;
import com.ralrarix.app.view.MenuFragment;

import java.util.ArrayList;

/**
 * Pages MenuBan lists as MenuFragments. Type 1 gives exactly one page per list. Any other type
 * reports Integer.MAX_VALUE pages and wraps positions so that the lists repeat endlessly.
 */
public class MenuAdapter extends FragmentPagerAdapter{
	private ArrayList<ArrayList<MenuBan>> viewlist;
	private int type;
	private int count;
	
	@Override
	public int getCount() {
		return type==1?count:Integer.MAX_VALUE;
	}
	@Override
	public Fragment getItem(int position) {
		// Positions wrap by the list count. With 3 lists, position 7 gives 7 % 3 = 1, the second
		// list. An empty viewlist makes count 0, and the modulo throws.
		return MenuFragment.newInstance(position%count, viewlist.get(position%count));
	}
	@Override
    public Object instantiateItem(ViewGroup container, int position) {

        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        return fragment;
    }
	protected MenuAdapter(FragmentManager fm, ArrayList<ArrayList<MenuBan>> viewlist, int type) {
		super(fm);
		this.viewlist = viewlist;
		this.type = type;
		// The count is fixed here, so lists added to viewlist later are not paged.
		this.count = viewlist.size();
	}

}
