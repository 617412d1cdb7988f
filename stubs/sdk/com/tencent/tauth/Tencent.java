package com.tencent.tauth;

import android.content.Context;

/**
 * Stand-in for the QQ SDK's Tencent entry point: only created, never used; it signs in nobody (QQ
 * sign-in goes through the Umeng social stand-in, which reports cancelled).
 */
public class Tencent {
	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}
}
