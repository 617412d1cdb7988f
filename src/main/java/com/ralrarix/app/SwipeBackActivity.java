/*
 * Base activity for screens that can be dismissed by swiping. On creation it inflates a
 * SwipeBackLayout and attaches it to itself. Every start it makes pairs with a slide-in-from-right
 * animation, and every exit pairs with a slide-out-to-right one.
 */
package com.ralrarix.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Window;

import com.ralrarix.app.view.SwipeBackLayout;

/**
 * 基础Activity类 由于我们使用了侧滑页面发特效功能，所以凡是页面需要做成可侧滑展现的界面均需要继承该类
 */
public class SwipeBackActivity extends Activity {

	/** 侧滑监听  **/
	protected SwipeBackLayout layout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A window feature has to be requested before any content is added, so this runs before
		// the layout is attached.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		//采用先从布局 layoutInflip过后再跟SwipeBackLayout关联
		layout = (SwipeBackLayout) LayoutInflater.from(this).inflate(
				R.layout.base, null);
		layout.attachToActivity(this);
	}
	
	
	/** 启动Activity  **/
	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		// This has to come right after the start call to affect that transition; 0 keeps the
		// current screen still.
		overridePendingTransition(R.anim.slide_in_right, 0);
	}
	
	/** 启动Activity回调  **/
	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
		overridePendingTransition(R.anim.slide_in_right, 0);
	}
	
	/** 点击Back按钮回调 **/
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(0, R.anim.slide_out_right);
	}
	
	/** 结束Activity **/
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(0, R.anim.slide_out_right);
	}
}
