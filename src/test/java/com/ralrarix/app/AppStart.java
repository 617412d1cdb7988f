package com.ralrarix.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.ralrarix.app.util.ConnUtil;
import com.ralrarix.server.ShopServer;

import java.net.URL;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: does the host's part and no more. It starts the server replacement where
 * ConnUtil.SERVICE_URL points, launches the manifest's launcher activity, lets the main looper run
 * as time passes, follows each activity that the app itself starts and prints what each screen
 * shows. Robolectric does not embed a TabHost's activities, so the host starts each tab's
 * activity from its tab's intent and prints it under the home screen.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
	@Test
	public void start() throws Exception {
		ShopServer server = ShopServer.start(new URL(ConnUtil.SERVICE_URL).getPort());
		try {
			Application app = RuntimeEnvironment.getApplication();
			Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
			for (int screens = 0; next != null && screens < 10; screens++) {
				Activity activity = show(next, "== ");
				View tabs = activity.findViewById(android.R.id.tabhost);
				for (int i = 0; tabs instanceof TabHost; i++) {
					TabHost.TabSpec spec = shadowOf((TabHost) tabs).getSpecByTag(String.valueOf(i));
					if (spec == null) {
						break;
					}
					show(shadowOf(spec).getContentAsIntent(), "-- tab " + i + ": ");
				}
				next = shadowOf(app).getNextStartedActivity();
			}
		} finally {
			server.stop();
		}
	}

	/** Starts the screen, lets it talk to the server for a few seconds and prints its texts. */
	private static Activity show(Intent intent, String title) throws Exception {
		Activity activity = Robolectric.buildActivity(
				Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
		for (int i = 0; i < 8; i++) {
			Thread.sleep(250);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		}
		StringBuilder texts = new StringBuilder();
		collectTexts(activity.getWindow().getDecorView(), texts);
		System.out.println(title + activity.getClass().getSimpleName() + (activity.isFinishing() ? " (finished)" : ""));
		System.out.print(texts);
		return activity;
	}

	private static void collectTexts(View view, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append("  ").append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collectTexts(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}
}
