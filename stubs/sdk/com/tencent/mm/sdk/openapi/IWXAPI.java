package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

/**
 * Stand-in for the WeChat SDK's API (implementation in WXAPIFactory).
 */
public interface IWXAPI {
	int getWXAppSupportAPI();

	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);

	boolean registerApp(String appId);

	boolean sendReq(BaseReq req);
}
