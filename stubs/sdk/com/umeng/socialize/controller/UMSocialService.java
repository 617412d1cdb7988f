package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.ShareContent;
import com.umeng.socialize.sso.UMSsoHandler;

/**
 * Stand-in for the Umeng social SDK's share and third-party sign-in controller. No network, no
 * share panel: a share always ends as cancelled (postShare reports a non-200 code), and a sign-in
 * reports onCancel unless a test called setTestAccount, in which case it reports that account
 * through onComplete.
 */
public class UMSocialService {
	private static Bundle testAccount;

	/** Test only: the account every later sign-in reports (null = sign-ins are cancelled again). */
	public static void setTestAccount(String openid, String accessToken, String expiresIn) {
		if (openid == null) {
			testAccount = null;
			return;
		}
		Bundle b = new Bundle();
		b.putString("openid", openid);
		b.putString("uid", openid);
		b.putString("access_token", accessToken);
		b.putString("access_key", accessToken);
		b.putString("expires_in", expiresIn);
		testAccount = b;
	}

	private final Config config = new Config();

	public Config getConfig() {
		return config;
	}

	public void setShareMedia(ShareContent media) {
	}

	/** No share panel: nothing is shown and nothing is shared. */
	public void openShare(Activity activity, boolean forceLogin) {
	}

	public void postShare(Context context, SHARE_MEDIA platform, SocializeListeners.SnsPostListener listener) {
		listener.onStart();
		listener.onComplete(platform, 40000, null); // not 200: cancelled
	}

	public void doOauthVerify(Context context, SHARE_MEDIA platform, SocializeListeners.UMAuthListener listener) {
		listener.onStart(platform);
		if (testAccount == null)
			listener.onCancel(platform);
		else
			listener.onComplete(new Bundle(testAccount), platform);
	}

	public static class Config {
		public void removePlatform(SHARE_MEDIA... platforms) {
		}

		public void setSsoHandler(UMSsoHandler handler) {
		}

		/** No sign-in activity is ever started, so no request code belongs to a handler. */
		public UMSsoHandler getSsoHandler(int requestCode) {
			return null;
		}
	}
}
