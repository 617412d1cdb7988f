/*
 * Opens with the no-password login fragment and lets the fragments switch to password login or
 * registration through LoginChange, using the same hide, show and cache steps as LoginActivity.
 * state is never assigned, so it stays 0 and the first fragment is cached under key 0.
 */
package com.ralrarix.app;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import com.ralrarix.app.fragment.LoginFragment;
import com.ralrarix.app.fragment.LoginNoFragment;
import com.ralrarix.app.fragment.ResgisterFragment;
import com.ralrarix.app.util.ConnUtil;
import com.ralrarix.app.view.LoginInterfaceActivity;

import java.util.HashMap;

/**
 * 免密码登录页面
 */
public class LoginNoPasswordActivity extends LoginInterfaceActivity {

	private Fragment mContent;

	/**
	 * Cache of fragments by state; key 0 holds the LoginNoFragment created in initView.
	 */
	private HashMap<Integer, Fragment> listfargment;
	// 0表示登录 1表示注册
	private int state;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ConnUtil.settitlebg(this);
		setContentView(R.layout.activity_login_no_password);
		initView();
	}

	public void initView() {
		listfargment = new HashMap<Integer, Fragment>();
		FragmentTransaction fragmentTransaction = getSupportFragmentManager()
				.beginTransaction();
		mContent = new LoginNoFragment();
		listfargment.put(state, mContent);
		fragmentTransaction.add(R.id.fargment_layout, mContent);
		fragmentTransaction.commit();
	}

	/**
	 * state0表示登录调用不会反复加载同样的类，1表示调用注册
	 * */
	@Override
	public void LoginChange(int state) {
		Fragment fragment = null;
		// Because key 0 is filled at start, LoginChange(0) returns to the no-password fragment;
		// only key 1, or another unused key, builds a new fragment, and any such key other than 1
		// builds a LoginFragment.
		if (listfargment.get(state) == null) {
			if (state == 1) {
				fragment = new ResgisterFragment();
			} else {
				fragment = new LoginFragment();
			}
		} else {
			fragment = listfargment.get(state);
		}
		listfargment.put(state, fragment);
		if (fragment != null) {
			FragmentManager fragmentManager = getSupportFragmentManager();
			// If the fragment is not yet added, it is added, and the current one is hidden when
			// the classes differ. If it is already added, the code hides and shows, or only resets
			// the visibility hint when it is the same class.
			if (!fragment.isAdded()) {
				if (mContent.getClass().getName()
						.equals(fragment.getClass().getName())) {
					fragmentManager.beginTransaction()
							.add(R.id.fargment_layout, fragment).commit();
					fragmentManager.executePendingTransactions();
					fragment.setUserVisibleHint(true);
				} else {
					fragmentManager.beginTransaction().hide(mContent)
							.add(R.id.fargment_layout, fragment)
							.commitAllowingStateLoss();
					fragmentManager.executePendingTransactions();
					fragment.setUserVisibleHint(true);
					mContent.setUserVisibleHint(false);
				}
			} else {
				if (!mContent.getClass().getName()
						.equals(fragment.getClass().getName())) {
					fragmentManager.beginTransaction().hide(mContent)
							.show(fragment).commit();
					fragmentManager.executePendingTransactions();
					fragment.setUserVisibleHint(true);
					mContent.setUserVisibleHint(false);
				} else {
					fragmentManager.executePendingTransactions();
					mContent.setUserVisibleHint(true);
				}
			}
			// Kept so the next switch knows which fragment to hide.
			mContent = fragment;
		} else {
			Log.e("MainActivity", "Error in creating fragment");
		}
	}
}
