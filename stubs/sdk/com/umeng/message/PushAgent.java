package com.umeng.message;

import android.content.Context;

/**
 * Stand-in for the Umeng push SDK's PushAgent: it registers nothing, so there is never a
 * registration id and no register callback is called. Messages are delivered by starting the
 * push service directly (see UmengBaseIntentService).
 */
public class PushAgent {
	private static PushAgent instance;

	public static synchronized PushAgent getInstance(Context context) {
		if (instance == null)
			instance = new PushAgent();
		return instance;
	}

	/** Always null: nothing was registered. */
	public String getRegistrationId() {
		return null;
	}

	public void onAppStart() {
	}

	public void setDebugMode(boolean debug) {
	}

	public void enable(IUmengRegisterCallback callback) {
	}

	public void setPushIntentServiceClass(Class<? extends UmengBaseIntentService> clazz) {
	}

	public void setRegisterCallback(IUmengRegisterCallback callback) {
	}

	public void setUnregisterCallback(IUmengUnregisterCallback callback) {
	}

	/** No registration, so no alias can be set. */
	public boolean addAlias(String alias, String aliasType) throws Exception {
		return false;
	}
}
