/*
 * Receives marker clicks, and the implementation returns a boolean for each one.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.Marker;

public interface OnMarkerClickListener {
    boolean onMarkerClick(Marker marker);
}
