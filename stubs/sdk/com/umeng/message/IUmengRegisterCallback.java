package com.umeng.message;

/**
 * Stand-in for the Umeng push SDK's register callback (never called here: nothing registers).
 */
public interface IUmengRegisterCallback {
	void onRegistered(String registrationId);
}
