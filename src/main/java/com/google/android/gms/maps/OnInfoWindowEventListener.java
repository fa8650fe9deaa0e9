/*
 * Receives info window click, close and long-click events, each for a Marker.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.Marker;

public interface OnInfoWindowEventListener {
    void onInfoWindowClick(Marker marker);

    void onInfoWindowClose(Marker marker);

    void onInfoWindowLongClick(Marker marker);
}
