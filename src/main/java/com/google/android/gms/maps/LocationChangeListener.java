/*
 * Callback that receives each new Location through onLocationChanged.
 */
package com.google.android.gms.maps;

import android.location.Location;

public interface LocationChangeListener {
    void onLocationChanged(Location location);
}
