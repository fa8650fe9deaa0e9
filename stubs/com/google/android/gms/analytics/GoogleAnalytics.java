// Stand-in for Google Analytics' GoogleAnalytics (play-services-analytics-impl is not served
// here): hands out trackers; hits are only logged, as there is no collection server.
package com.google.android.gms.analytics;

import android.content.Context;

public final class GoogleAnalytics {
    private static GoogleAnalytics instance;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null)
            instance = new GoogleAnalytics();
        return instance;
    }

    /** configResId names the tracker configuration (an xml resource) the hits are logged under. */
    public Tracker newTracker(int configResId) {
        // The xml is never read, whereas the library loads tracker settings from it.
        return new Tracker(configResId);
    }
}
