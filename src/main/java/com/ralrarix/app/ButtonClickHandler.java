/*
 * Shared click listener: the back view finishes the given activity, the settingn_etwork view opens
 * the system Settings screen, and other views do nothing.
 */
package com.ralrarix.app;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;

/**
 * Back closes the screen; the network hint opens the system settings.
 */
public class ButtonClickHandler implements View.OnClickListener {
	private final Activity activity;

	public ButtonClickHandler(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back) {
			activity.finish();
		} else if (v.getId() == R.id.settingn_etwork) {
			activity.startActivity(new Intent(Settings.ACTION_SETTINGS));
		}
	}
}
