package com.custom.vg.list;

import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the com.custom.vg.list tag-list library: the base of the tag adapter (adapter/MainSexangleAdapter); nothing lays it out here.
 */
public abstract class CustomAdapter {
	public abstract int getCount();

	public abstract View getView(int position, View convertView, ViewGroup parent);
}
