// Stand-in for the Crittercism crash-reporting agent (not served here). initialize keeps the app
// id and chains an uncaught-exception handler that logs each crash under that id before the
// previous handler runs; there is no report server to send it to.
package com.crittercism.app;

import android.content.Context;
import android.util.Log;

public final class Crittercism {
    private static String appId;

    private Crittercism() {
    }

    public static synchronized void initialize(Context context, final String id) {
        if (appId != null || id == null || id.length() == 0)
            return;
        appId = id;
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> {
            Log.e("Crittercism", "Crash [" + id + "] in thread " + thread.getName(), error);
            if (previous != null)
                previous.uncaughtException(thread, error);
        });
    }
}
