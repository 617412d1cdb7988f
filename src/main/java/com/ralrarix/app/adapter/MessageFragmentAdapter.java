package com.ralrarix.app.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.ralrarix.app.bean.MessageBan;
import com.ralrarix.app.fragment.MessageFragment;
import com.ralrarix.app.util.ObjectUtils;

import java.util.ArrayList;

/**
 * Serves six fixed message tabs. Each tab's MessageFragment is built from its position, the
 * current state and the message list at the same position, and is recorded in ObjectUtils under
 * that position.
 */
public class MessageFragmentAdapter extends FragmentPagerAdapter {
	private final String[] TITLES = {"促销","牛大","交易","牛栏","物流","系统"};
	private int state;
	private ArrayList<ArrayList<MessageBan>> msglist;

	/**
	 * The msglist must hold at least six lists, one for each title, because getItem indexes it by
	 * tab position.
	 */
	public MessageFragmentAdapter(FragmentManager fm,ArrayList<ArrayList<MessageBan>> msglist,int state) {
		super(fm);
		this.state=state;
		this.msglist=msglist;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return TITLES[position];
	}

	@Override
	public Fragment getItem(int position) {
		MessageFragment mf=MessageFragment.newInstance(position,state,msglist.get(position));
		// Each fragment is recorded in ObjectUtils under its tab position, and a later build for
		// the same position replaces the earlier record.
		ObjectUtils.setFragment(position, mf);
		return mf;
	}

	@Override
	public int getCount() {
		return TITLES.length;
	}
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {  
		super.destroyItem(container, position, object);  
	} 
	/**
	 * The new state only reaches fragments built after this call, because FragmentPagerAdapter
	 * reuses fragments already held by the FragmentManager and does not call getItem again for
	 * them.
	 */
	public void setState(int state){
		this.state=state;
	}
}
