// Stand-in for Google Analytics' obfuscated tracker base an (TrackedScreenForm uses it):
// Q(String) sets the screen name, b(Map) sends a hit built by u. The hit, with the screen name
// under "&cd", is written to the log.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class an {
    private final String name;
    private String screenName;

    an(String name) {
        this.name = name;
    }

    /** setScreenName */
    public void Q(String screenName) {
        this.screenName = screenName;
    }

    /** send */
    public void b(Map<String, String> hit) {
        Map<String, String> sent = new HashMap<String, String>(hit);
        if (screenName != null)
            sent.put("&cd", screenName);
        Log.d("GoogleAnalytics", name + " hit " + sent);
    }
}
