package com.draratra.shundai;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.function.BooleanSupplier;

/** Runs the main looper until what the app does on other threads has come back. */
public class Idle {

	public static void until(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	/** The token that the app and the backend make for an id. */
	public static String token(Object id) throws Exception {
		byte[] digest = MessageDigest.getInstance("MD5").digest(("bsm_order" + id).getBytes("UTF-8"));
		return String.format("%032x", new BigInteger(1, digest));
	}
}
