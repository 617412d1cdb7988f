package com.umeng.message;

/**
 * Stand-in for the Umeng push SDK's unregister callback (never called here: nothing registers).
 */
public interface IUmengUnregisterCallback {
	void onUnregistered(String registrationId);
}
