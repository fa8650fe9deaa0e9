/*
 * Receives the Marker whose drag has ended through one callback.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.Marker;

public interface OnMarkerDragEndListener {
    void onMarkerDragEnd(Marker marker);
}
