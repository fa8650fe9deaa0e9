/*
 * Receives the Marker being dragged through onMarkerDrag calls.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.Marker;

public interface OnMarkerDragListener {
    void onMarkerDrag(Marker marker);
}
