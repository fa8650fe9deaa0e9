/*
 * Deprecated callback that receives each changed Location through onMyLocationChange.
 */
package com.google.android.gms.maps;

import android.location.Location;

@Deprecated
public interface OnMyLocationChangeListener {
    void onMyLocationChange(Location location);
}
