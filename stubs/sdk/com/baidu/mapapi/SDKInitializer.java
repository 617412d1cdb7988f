package com.baidu.mapapi;

import android.content.Context;

/**
 * Stand-in for the Baidu map SDK's initializer: a no-op (the app uses nothing else of it).
 */
public class SDKInitializer {
	public static void initialize(Context context) {
	}
}
