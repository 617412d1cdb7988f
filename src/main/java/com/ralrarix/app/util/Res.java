package com.ralrarix.app.util;

import android.app.Activity;
import android.content.res.Resources;

/**
 * Holds the resources of the photo-picker flow, taken from its first screen.
 */
public class Res {
	public static Resources resources;
	public static String packageName;

	public static void init(Activity activity) {
		resources = activity.getResources();
		packageName = activity.getPackageName();
	}
}
