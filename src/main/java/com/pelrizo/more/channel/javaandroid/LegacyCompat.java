/*
 * Once setup runs, the calling thread has no StrictMode thread-policy checks at all.
 */
package com.pelrizo.more.channel.javaandroid;

import android.annotation.TargetApi;
import android.os.StrictMode;

/**
 * Keeps the older blocking style working on API 9 and later: the channel reads files, databases
 * and the network from the calling thread, which may be the main thread, so the thread policy
 * that StrictMode would apply there is lifted.
 */
final class LegacyCompat {

	private LegacyCompat() {
	}

	/**
	 * StrictMode first appears in API 9, so setup must only be called on such platforms.
	 */
	@TargetApi(9)
	static void setup() {
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
	}
}
