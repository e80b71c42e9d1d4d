package com.qz.liang.toumaps;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * Starts the server replacement once and points the app at it, and waits for the app's
 * background work while running the main looper.
 */
public class TestSupport {

	private static String baseUrl = null;

	public static synchronized String startServer() throws Exception {
		if (baseUrl == null)
			baseUrl = StubServer.start(0);
		System.setProperty("toumaps.server", baseUrl);
		return baseUrl;
	}

	public static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		fail("timed out waiting for " + what);
	}
}
