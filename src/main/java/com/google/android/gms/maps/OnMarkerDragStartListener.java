/*
 * Receives the Marker whose drag is starting through one callback.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.Marker;

public interface OnMarkerDragStartListener {
    void onMarkerDragStart(Marker marker);
}
