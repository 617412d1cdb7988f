package com.ralrarix.app.data.local;

import android.content.Context;

import com.ralrarix.app.dao.manage.MainManager;

/**
 * Request settings the server handed out, as MainManager keeps them.
 */
public class ApiConfig {
	private final Context context;

	private ApiConfig(Context context) {
		this.context = context;
	}

	public static ApiConfig getInstance(Context context) {
		return new ApiConfig(context);
	}

	/** The pushindex every request carries. */
	public String getConfigValue() {
		return MainManager.getInstance(context).getPushindex();
	}
}
