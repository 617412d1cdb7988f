package com.unionpay.uppay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for the UnionPay SDK's pay screen: takes no payment and at once returns the extra
 * "pay_result" = "cancel" (the user cancelled), or "success" only after a test called
 * setTestPaid(true). Must be declared in the manifest.
 */
public class PayActivity extends Activity {
	private static boolean testPaid;

	/** Test only: true makes later payments answer "success". */
	public static void setTestPaid(boolean paid) {
		testPaid = paid;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_OK, new Intent().putExtra("pay_result", testPaid ? "success" : "cancel"));
		finish();
	}
}
