/*
 * Shows a sign-in reward, "+" followed by the nfen extra, with an entry animation. It closes on a
 * tap anywhere on the layout, on the back key, or after a three-second timer. Every exit path sets
 * RESULT_OK and plays the same exit animation.
 */
package com.ralrarix.app;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 签到界面
 * 
 */
public class SignActivity extends Activity {
	private LinearLayout allLayout;
	private TextView nfen_text;
	private String nfen;
	private Handler handler = new Handler();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sign_activity);
		nfen=getIntent().getStringExtra("nfen");
		allLayout = ((LinearLayout) findViewById(R.id.allLayout));
		nfen_text=(TextView) findViewById(R.id.nfen);
		allLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				setResult(RESULT_OK);
				finish();
				overridePendingTransition(
						0,
						R.anim.sign_out);
			}
		});
		nfen_text.setText("+"+nfen);
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.sign_text);
		nfen_text.startAnimation(animation);
		// The delay is 3 * 1000 milliseconds, measured from the end of onCreate.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				setResult(RESULT_OK);
				finish();
				overridePendingTransition(
						0,
						R.anim.sign_out);
			}
		}, 3 * 1000);
	}
	@Override
	protected void onDestroy() {
		// Drops the pending timer so it cannot call finish() again after a tap or the back key has
		// already closed the screen.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(RESULT_OK);
			finish();
			overridePendingTransition(
					0,
					R.anim.sign_out);
		}
		return false;
	}
}
