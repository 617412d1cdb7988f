package com.umeng.message;

import android.content.Context;

/**
 * Stand-in for the Umeng push SDK's PushAgent: like a device's push service it registers on
 * enable, giving the install a registration id made here and kept for the process, and then
 * calls the register callback; aliases are accepted once registered. It delivers no message by
 * itself: messages are delivered by starting the push service directly (see UmengBaseIntentService).
 */
public class PushAgent {
	private static PushAgent instance;
	private static String registrationId;

	public static synchronized PushAgent getInstance(Context context) {
		if (instance == null)
			instance = new PushAgent();
		return instance;
	}

	/** Null until enable has registered the install. */
	public String getRegistrationId() {
		return registrationId;
	}

	public void onAppStart() {
	}

	public void setDebugMode(boolean debug) {
	}

	public void enable(IUmengRegisterCallback callback) {
		if (registrationId == null)
			registrationId = java.util.UUID.randomUUID().toString().replace("-", "");
		if (callback != null)
			callback.onRegistered(registrationId);
	}

	public void setPushIntentServiceClass(Class<? extends UmengBaseIntentService> clazz) {
	}

	public void setRegisterCallback(IUmengRegisterCallback callback) {
	}

	public void setUnregisterCallback(IUmengUnregisterCallback callback) {
	}

	/** An alias can be set once the install is registered. */
	public boolean addAlias(String alias, String aliasType) throws Exception {
		return registrationId != null;
	}
}
