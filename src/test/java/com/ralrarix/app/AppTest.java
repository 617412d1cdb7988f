package com.ralrarix.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.ralrarix.app.util.ConnUtil;
import com.ralrarix.server.ShopServer;

import com.ralrarix.app.dao.manage.ADVertManager;
import com.ralrarix.app.dao.manage.MainManager;
import com.ralrarix.app.dao.manage.MessageSupport;
import com.ralrarix.app.dao.manage.OtherInfoManager;
import com.ralrarix.app.dao.manage.PushidManager;
import com.ralrarix.app.dao.manage.UserInfoManager;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.Scanner;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** Base of the job tests: a fresh server replacement on a free port for each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected ShopServer server;

	@Before
	public void startServer() throws Exception {
		// The app's stores are singletons that keep the first context they get; each test has a new app.
		for (Class<?> store : new Class<?>[] { UserInfoManager.class, MainManager.class, PushidManager.class,
				ADVertManager.class, OtherInfoManager.class }) {
			ReflectionHelpers.setStaticField(store, "sUserInfoManager", null);
		}
		ReflectionHelpers.setStaticField(MessageSupport.class, "dao", null);
		server = ShopServer.start(0);
		ConnUtil.SERVICE_URL = "http://127.0.0.1:" + server.port() + "/m/";
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Stores the seeded account's login as the login screen does (password 123456, phone login "lqp"). */
	protected void loginAs(String phone) throws Exception {
		HttpURLConnection http = (HttpURLConnection) new URL(ConnUtil.SERVICE_URL + ConnUtil.version_1_0_0
				+ "user/userlogin.do").openConnection();
		http.setDoOutput(true);
		http.getOutputStream().write(new JSONObject().put("username", phone).put("password", "123456")
				.put("pushindex", "").toString().getBytes("UTF-8"));
		JSONObject data = new JSONObject(new Scanner(http.getInputStream(), "UTF-8").useDelimiter("\\A").next())
				.getJSONObject("data");
		UserInfoManager.getInstance(RuntimeEnvironment.getApplication()).setUserAll(data, "lqp");
	}

	/** The text of the TextView id inside v, or of the screen. */
	protected static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	protected static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	/** Lets the request threads get their replies and the main looper handle them; no clock moves. */
	protected static void settle() throws InterruptedException {
		for (int i = 0; i < 8; i++) {
			Thread.sleep(100);
			for (int wait = 0; wait < 300 && requesting(); wait++) Thread.sleep(50); // a first request in a JVM is slow
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private static boolean requesting() {
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.isAlive() && t.getClass().getName().startsWith("com.ralrarix.app.util.InternetThread")) return true;
		}
		return false;
	}

	/** Moves the clock on, running what falls due (countdowns, delayed posts). */
	protected static void passTime(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}
}
