package com.umeng.message;

/**
 * Stand-in for the Umeng push SDK's register callback (called by the PushAgent stand-in on enable).
 */
public interface IUmengRegisterCallback {
	void onRegistered(String registrationId);
}
