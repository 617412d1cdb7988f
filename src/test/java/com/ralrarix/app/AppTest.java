package com.ralrarix.app;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ralrarix.app.util.ConnUtil;
import com.ralrarix.server.ShopServer;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Base of the job tests: a fresh server replacement on a free port for each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected ShopServer server;

	@Before
	public void startServer() throws Exception {
		server = ShopServer.start(0);
		ConnUtil.SERVICE_URL = "http://127.0.0.1:" + server.port() + "/m/";
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Lets the request threads get their replies and the main looper handle them; no clock moves. */
	protected static void settle() throws InterruptedException {
		for (int i = 0; i < 8; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Moves the clock on, running what falls due (countdowns, delayed posts). */
	protected static void passTime(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}
}
