/*
 * Hosts either the login fragment or the register fragment in fargment_layout, choosing the first
 * one from the intent's state extra, and lets the fragments switch between them through
 * LoginChange. Each fragment is kept in listfargment under its state, so switching back reuses the
 * same instance by hiding one fragment and showing the other. mContent tracks the fragment on
 * screen and has to be set before LoginChange runs, which initView does. Resume and pause are
 * reported to MobclickAgent.
 */
package com.ralrarix.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import com.ralrarix.app.fragment.LoginFragment;
import com.ralrarix.app.fragment.ResgisterFragment;
import com.ralrarix.app.util.ConnUtil;
import com.ralrarix.app.view.LoginInterfaceActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

/**
 * 登录页面
 */
public class LoginActivity extends LoginInterfaceActivity {

	private Fragment mContent;

	/**
	 * Keys are states; any key other than 1 maps to a LoginFragment.
	 */
	private HashMap<Integer, Fragment> listfargment;
	// 0表示登录 1表示注册
	private int state;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ConnUtil.settitlebg(this);
		setContentView(R.layout.activity_login);
		// A missing extra gives 0, which is the login fragment.
		state = getIntent().getIntExtra("state", 0);
		initView();
	}

	private void initView() {
		listfargment = new HashMap<Integer, Fragment>();
		FragmentTransaction fragmentTransaction = getSupportFragmentManager()
				.beginTransaction();
		if (state == 0) {
			mContent = new LoginFragment();
		} else {
			mContent = new ResgisterFragment();
		}
		listfargment.put(state, mContent);
		fragmentTransaction.add(R.id.fargment_layout, mContent);
		fragmentTransaction.commit();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * state 0 登录 1注册
	 */
	@Override
	public void LoginChange(int state) {
		Fragment fragment = null;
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
			// Example: after starting with state 0, LoginChange(1) finds no entry, builds a
			// ResgisterFragment, hides the login fragment and adds the new one; a later
			// LoginChange(0) finds the login fragment already added and only hides one and shows
			// the other.
			if (!fragment.isAdded()) {
				if (mContent.getClass().getName()
						.equals(fragment.getClass().getName())) {
					fragmentManager.beginTransaction()
							.add(R.id.fargment_layout, fragment).commit();
					// Runs the commit at once so isAdded and visibility are current before the
					// next switch.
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
			// The next call hides this fragment.
			mContent = fragment;
		} else {
			Log.e("MainActivity", "Error in creating fragment");
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPause so the analytics session matches the time the screen is visible.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
