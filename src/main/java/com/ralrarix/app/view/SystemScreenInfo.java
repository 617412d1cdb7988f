package com.ralrarix.app.view;

import android.app.Activity;
import android.util.DisplayMetrics;

import com.ralrarix.app.MyApplication;

public class SystemScreenInfo {
	/**
	 * Static and mutable; it reads 0 until some code assigns it.
	 */
	public static int CONTACT_GROUP_LABLE;

	/**
	 * Reads the screen size from the activity's display into MyApplication.width / height.
	 */
	public static void getSystemInfo(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		MyApplication.width = dm.widthPixels;
		MyApplication.height = dm.heightPixels;
	}

}
