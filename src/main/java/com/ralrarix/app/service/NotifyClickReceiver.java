/*
 * Handles a click on a push notification; the broadcast action carries the index under which
 * MyPushIntentService stored the message. When the app's task is on top, it reads the stored type
 * and parameters through PushidManager. It then opens the matching screen with those values as
 * extras and clears the stored entry. Otherwise it saves the index in the pushindex preferences
 * under selectindex and starts StartActivity, leaving the stored entry in place.
 */
package com.ralrarix.app.service;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.ralrarix.app.dao.manage.PushidManager;

public class NotifyClickReceiver extends BroadcastReceiver {

	/**
	 * Looked up by index: a stored type n from 1 to 6 maps to entry n-1. For example, type 3 opens
	 * WebViewShow with url and title extras.
	 */
	private String[] classlist = { "GoodsDetilsActivity",
			"CowCoffeetItemActivity", "WebViewShow", "GiftActivity",
			"OrderDetilsActivity", "MessageSystemDetilActivity" };
	/**
	 * Starts at -1, and only types 0 to 6 assign it, so any other type leaves the value it held
	 * before.
	 */
	private int index = -1;

	@Override
	public void onReceive(Context context, Intent intent) {
		// The action is the notification index as text, and Integer.valueOf throws
		// NumberFormatException if it is not a number.
		int selectindex = Integer.valueOf(intent.getAction());
		Intent notifyIntent = new Intent();

		if (isRunningForeground(context)) {

			if (PushidManager.getInstance(context).getType(selectindex) == 1) {
				index = 0;
				notifyIntent.putExtra("goodsid", PushidManager.getInstance(context).getP1(selectindex));// GoodsDetilsActivity
			} else if (PushidManager.getInstance(context).getType(selectindex) == 2) {
				index = 1;
				notifyIntent.putExtra("id", PushidManager.getInstance(context).getP1(selectindex)); // CowCoffeetItemActivity
			} else if (PushidManager.getInstance(context).getType(selectindex) == 3) {
				index = 2; // WebViewShow
				notifyIntent.putExtra("ExtraWebUrl", PushidManager.getInstance(context).getP1(selectindex));
				notifyIntent.putExtra("ExtraTitle", PushidManager.getInstance(context).getP2(selectindex));
			} else if (PushidManager.getInstance(context).getType(selectindex) == 4) {
				index = 3; // GiftActivity
				notifyIntent.putExtra("id", PushidManager.getInstance(context).getP1(selectindex)); // GiftActivity
			} else if (PushidManager.getInstance(context).getType(selectindex) == 5) {
				index = 4; // OrderDetilsActivity
				notifyIntent.putExtra("orderid", PushidManager.getInstance(context).getP1(selectindex)); // OrderDetilsActivity
			} else if (PushidManager.getInstance(context).getType(selectindex) == 6) {
				index = 5; // MessageSystemDetilActivity
				notifyIntent.putExtra("msgid", PushidManager.getInstance(context).getP1(selectindex));
				notifyIntent.putExtra("time", PushidManager.getInstance(context).getDate(selectindex));
				notifyIntent.putExtra("state", PushidManager.getInstance(context).getP2(selectindex));

			} else if (PushidManager.getInstance(context).getType(selectindex) == 0) {
				index = -1;
			}

			// Only types 1 to 6 set a target component, and only a target is started.
			if (index != -1) {
				ComponentName cn = new ComponentName("com.ralrarix.app", "com.ralrarix.app." + classlist[index]);

				notifyIntent.setAction("android.intent.action.MAIN");
				notifyIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				notifyIntent.setComponent(cn);
				context.startActivity(notifyIntent);
			}

			// Runs whether or not an activity was started, so each foreground click consumes its
			// stored entry.
			PushidManager.getInstance(context).clearmsg(selectindex);
		} else {
			// 保存当前点击通知的索引，由启动界面读取

			SharedPreferences shared = context.getSharedPreferences("pushindex", 0);
			SharedPreferences.Editor editor = shared.edit();
			editor.putInt("selectindex", selectindex);
			editor.commit();

			// 唤醒启动界面
			ComponentName cn = new ComponentName("com.ralrarix.app", "com.ralrarix.app.StartActivity");
			notifyIntent.setAction("android.intent.action.MAIN");
			notifyIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			notifyIntent.setComponent(cn);
			context.startActivity(notifyIntent);

		}

	}

	/**
	 * Takes the top activity of the first task returned by getRunningTasks(1) and returns true
	 * only when its package equals this app's package.
	 */
	public boolean isRunningForeground(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
		String currentPackageName = cn.getPackageName();
		if (!TextUtils.isEmpty(currentPackageName) && currentPackageName.equals(context.getPackageName())) {
			return true;
		}

		return false;
	}

}
