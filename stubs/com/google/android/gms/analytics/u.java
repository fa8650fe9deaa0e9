// Stand-in for Google Analytics' obfuscated screen-view hit builder u (HitBuilders.ScreenViewBuilder).
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class u {
    /** build: the parameters of a screen-view hit */
    public Map<String, String> aP() {
        Map<String, String> hit = new HashMap<String, String>();
        hit.put("&t", "screenview");
        return hit;
    }
}
