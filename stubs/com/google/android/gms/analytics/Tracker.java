// Stand-in for Google Analytics' Tracker (play-services-analytics-impl is not served here):
// setScreenName sets the screen name, send sends a hit built by HitBuilders. The hit, with the
// screen name under "&cd", is written to the log.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Tracker {
    private final String name;
    private String screenName;

    Tracker(int configResId) {
        this.name = "tracker." + configResId;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> hit) {
        Map<String, String> sent = new HashMap<String, String>(hit);
        if (screenName != null)
            sent.put("&cd", screenName);
        Log.d("GoogleAnalytics", name + " hit " + sent);
    }
}
