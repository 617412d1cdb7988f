/*
 * Static, app-wide holder for a list of activities and a number that starts at 5.
 */
package com.ralrarix.app.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class PublicWay {
	public static List<Activity> activityList = new ArrayList<Activity>();

	public static int num = 5;
}
