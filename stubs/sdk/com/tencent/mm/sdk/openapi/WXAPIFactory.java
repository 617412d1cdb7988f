package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;

/**
 * Stand-in for the WeChat SDK, playing an installed WeChat that answers every pay request as
 * cancelled by the user: sendReq(PayReq) starts <app package>.wxapi.WXPayEntryActivity with the
 * Intent extras EXTRA_TYPE = 5 (pay) and EXTRA_ERR_CODE = -2 (cancelled), or 0 (paid) only after a
 * test called setTestPaid(true). handleIntent builds a BaseResp from those two extras and hands it
 * to onResp; an Intent without them is not a WeChat result and is ignored.
 */
public class WXAPIFactory {
	public static final String EXTRA_TYPE = "wx_resp_type";
	public static final String EXTRA_ERR_CODE = "wx_resp_errCode";
	private static boolean testPaid;

	/** Test only: true makes later pay requests answer paid (errCode 0). */
	public static void setTestPaid(boolean paid) {
		testPaid = paid;
	}

	public static IWXAPI createWXAPI(final Context context, String appId) {
		return new IWXAPI() {
			@Override
			public int getWXAppSupportAPI() {
				return 0x22000001;
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				if (intent == null || !intent.hasExtra(EXTRA_TYPE))
					return false;
				handler.onResp(new BaseResp(intent.getIntExtra(EXTRA_TYPE, 0),
						intent.getIntExtra(EXTRA_ERR_CODE, -2)));
				return true;
			}

			@Override
			public boolean registerApp(String appId) {
				return true;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				if (!(req instanceof PayReq))
					return false;
				Intent intent = new Intent();
				intent.setClassName(context, context.getPackageName() + ".wxapi.WXPayEntryActivity");
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra(EXTRA_TYPE, 5);
				intent.putExtra(EXTRA_ERR_CODE, testPaid ? 0 : -2);
				context.startActivity(intent);
				return true;
			}
		};
	}
}
