package com.umeng.socialize.utils;

/**
 * Stand-in for the Umeng social SDK's logger: plain android.util.Log output.
 */
public class Log {
	public static void e(String tag, String msg) {
		android.util.Log.e(tag, String.valueOf(msg));
	}
}
