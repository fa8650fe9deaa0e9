// Stand-in for Play Services maps' UiSettings: the map's controls and gestures, kept as set.
// ah, aq, ar, as, av and ax are obfuscated switches (gestures and controls; the code does not
// show which is which); GoogleMap reads scroll gestures from ah to allow panning.
package com.google.android.gms.maps;

import java.util.HashMap;
import java.util.Map;

public final class UiSettings {
    /**
     * These settings are only stored: no compass, toolbar, location button or zoom controls are
     * drawn, unlike Play Services.
     */
    boolean compassEnabled = true;
    boolean mapToolbarEnabled = true;
    boolean myLocationButtonEnabled = true;
    boolean zoomControlsEnabled;
    final Map<String, Boolean> switches = new HashMap<String, Boolean>();

    public void setCompassEnabled(boolean enabled) {
        compassEnabled = enabled;
    }

    public void setMapToolbarEnabled(boolean enabled) {
        mapToolbarEnabled = enabled;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }

    public void ah(boolean enabled) {
        switches.put("ah", enabled);
    }

    public void aq(boolean enabled) {
        switches.put("aq", enabled);
    }

    public void ar(boolean enabled) {
        switches.put("ar", enabled);
    }

    public void as(boolean enabled) {
        switches.put("as", enabled);
    }

    public void av(boolean enabled) {
        switches.put("av", enabled);
    }

    public void ax(boolean enabled) {
        switches.put("ax", enabled);
    }
}
