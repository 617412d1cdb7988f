/*
 * Each getInstance call returns a new wrapper around the given Context, and getUserId asks
 * UserInfoManager on every call, so no user id is cached here.
 */
package com.ralrarix.app.data.local;

import android.content.Context;

import com.ralrarix.app.dao.manage.UserInfoManager;

/**
 * The signed-in account, as UserInfoManager keeps it.
 */
public class AccountManager {
	private final Context context;

	private AccountManager(Context context) {
		this.context = context;
	}

	public static AccountManager getInstance(Context context) {
		return new AccountManager(context);
	}

	public String getUserId() {
		return UserInfoManager.getInstance(context).getUserid();
	}
}
