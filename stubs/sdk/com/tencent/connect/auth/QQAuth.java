package com.tencent.connect.auth;

import android.content.Context;

/**
 * Stand-in for the QQ SDK's QQAuth: only created, never used; it signs in nobody (QQ sign-in goes
 * through the Umeng social stand-in, which reports cancelled).
 */
public class QQAuth {
	public static QQAuth createInstance(String appId, Context context) {
		return new QQAuth();
	}
}
