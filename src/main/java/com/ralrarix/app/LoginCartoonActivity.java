package com.ralrarix.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;

/**
 * First-launch and after-upgrade intro opened by StartActivity. It marks the intro as seen
 * ("loginstat" "stat" false), so the next launch takes the splash path, and goes on to the
 * home screen when its button is tapped or its time runs out.
 */
public class LoginCartoonActivity extends Activity {
	private CountDownTimer timer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_cartoon);
		getSharedPreferences("loginstat", 0).edit().putBoolean("stat", false).commit();
		findViewById(R.id.cartoon_enter).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goHome();
			}
		});
		timer = new CountDownTimer(3000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
			}

			@Override
			public void onFinish() {
				goHome();
			}
		}.start();
	}

	private void goHome() {
		timer.cancel();
		startActivity(new Intent(this, HomeTabHostAcitivity.class));
		finish();
	}

	@Override
	protected void onDestroy() {
		timer.cancel();
		super.onDestroy();
	}
}
