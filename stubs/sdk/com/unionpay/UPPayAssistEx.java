package com.unionpay;

import android.app.Activity;
import android.content.Intent;

/**
 * Stand-in for the UnionPay SDK's entry point: starts the given pay activity (the stand-in
 * com.unionpay.uppay.PayActivity) for a result; that activity answers through the caller's
 * onActivityResult with the extra "pay_result".
 */
public class UPPayAssistEx {
	public static int startPayByJAR(Activity activity, Class<?> payActivity, String spId,
			String sysProvider, String tn, String mode) {
		Intent intent = new Intent(activity, payActivity);
		intent.putExtra("tn", tn);
		intent.putExtra("mode", mode);
		activity.startActivityForResult(intent, 10);
		return 0;
	}
}
