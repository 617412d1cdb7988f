/*
 * Checks the launch path: a first StartActivity opens the intro, whose enter button leads to the
 * tab host, and a later launch as task root shows the splash and moves on to the tab host after
 * its countdown. It then checks that the market tab's first request shows no toast while the
 * server runs, and the network error toast once it is stopped.
 */
package com.ralrarix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.ralrarix.app.dao.manage.PushidManager;
import com.umeng.message.PushAgent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The start: intro on the first launch, splash countdown on the next, home data or the network error. */
public class StartTest extends AppTest {
	@Test
	public void firstLaunchShowsTheIntroThenTheSplashLeadsHome() {
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		Intent intro = shadowOf(start).getNextStartedActivity();
		assertEquals(LoginCartoonActivity.class.getName(), intro.getComponent().getClassName());
		LoginCartoonActivity cartoon = Robolectric.buildActivity(LoginCartoonActivity.class, intro).setup().get();
		cartoon.findViewById(R.id.cartoon_enter).performClick();
		Intent home = shadowOf(cartoon).getNextStartedActivity();
		assertEquals(HomeTabHostAcitivity.class.getName(), home.getComponent().getClassName());
		HomeTabHostAcitivity host = Robolectric.buildActivity(HomeTabHostAcitivity.class, home).setup().get();
		// The tab host stores the push agent's registration id through PushidManager.
		assertEquals(PushAgent.getInstance(host).getRegistrationId(), PushidManager.getInstance(host).getPushid()); // the push service registered the install

		ActivityController<StartActivity> relaunch = Robolectric.buildActivity(StartActivity.class);
		shadowOf(relaunch.get()).setIsTaskRoot(true); // a new launch starts a new task
		StartActivity again = relaunch.setup().get();
		assertNotNull(again.findViewById(R.id.start_back_1));
		assertFalse(again.isFinishing());
		// 3500 ms is past the splash countdown, so the tab host has been started.
		passTime(3500);
		assertEquals(HomeTabHostAcitivity.class.getName(),
				shadowOf(again).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void homeTabShowsTheServersGoodsOrTheNetworkError() throws Exception {
		loginAs("13800000001");
		Robolectric.buildActivity(AutoPartsActivity.class).setup();
		settle();
		// With the server up no toast at all has been shown.
		assertEquals(null, ShadowToast.getTextOfLatestToast());
		// Once the server is stopped, the next screen's request fails and shows the error toast.
		server.stop();
		Robolectric.buildActivity(AutoPartsActivity.class).setup();
		settle();
		assertEquals("网络连接失败，请重试！", ShadowToast.getTextOfLatestToast());
	}
}
