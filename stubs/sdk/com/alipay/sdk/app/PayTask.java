package com.alipay.sdk.app;

import android.app.Activity;

/**
 * Stand-in for the Alipay SDK's PayTask: no network, no payment. pay() answers with the result
 * string of a payment the user cancelled (resultStatus 6001), or of a paid one (9000) only after a
 * test called setTestPaid(true).
 */
public class PayTask {
	private static boolean testPaid;

	/** Test only: true makes later pay() calls answer paid. */
	public static void setTestPaid(boolean paid) {
		testPaid = paid;
	}

	public PayTask(Activity activity) {
	}

	public String pay(String orderInfo) {
		if (testPaid)
			return "resultStatus={9000};memo={};result={}";
		return "resultStatus={6001};memo={用户取消};result={}";
	}
}
