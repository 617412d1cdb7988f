package com.umeng.socialize.controller;

/**
 * Stand-in for the Umeng social SDK's factory: hands out a fresh offline UMSocialService.
 */
public class UMServiceFactory {
	public static UMSocialService getUMSocialService(String descriptor) {
		return new UMSocialService();
	}
}
