/*
 * A TabHost that counts tabs as they are added through addTab and holds an on/off animation
 * setting.
 */
package com.ralrarix.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TabHost;

/**动画TabHost 
 * 
 */
public class AnimationTabHost extends TabHost{
	
	/**
	 * Grows by one per addTab call, so getTabCount reflects only tabs added through this override.
	 */
	private int mTabCount;
	private boolean isOpenAnimation = false;
	public AnimationTabHost(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/** 是否开启动画 */
	public void setOpenAnimation(boolean isOpenAnimation){
		this.isOpenAnimation = isOpenAnimation;
	}
	
	/** Tab页个数 */
	public int getTabCount() {
		return mTabCount;
	}
	
	@Override
	public void addTab(TabSpec tabSpec) {
		mTabCount++;
		super.addTab(tabSpec);
	}
	
	@Override
	public void setCurrentTab(int index) {
		if(getCurrentView() != null){
		}
		super.setCurrentTab(index);
	}
	
}
