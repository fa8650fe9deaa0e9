// Stand-in for Google Analytics' Tracker; its members stand in the obfuscated base class an.
package com.google.android.gms.analytics;

public class Tracker extends an {
    Tracker(int configResId) {
        super("tracker." + configResId);
    }
}
