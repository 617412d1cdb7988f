package com.umeng.message;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the Umeng push SDK's base push service. A push is delivered by starting the
 * subclass (MyPushIntentService) with the message JSON as the String extra "body", e.g.
 * {"custom":{"type":1,"p1":"...","desc":"..."}} (see UMessage); each Intent the service is started
 * with is handed to onMessage on the service's worker thread.
 */
public abstract class UmengBaseIntentService extends IntentService {
	public UmengBaseIntentService() {
		super("UmengBaseIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		onMessage(this, intent);
	}

	protected void onMessage(Context context, Intent intent) {
	}
}
