/*
 * Receives polyline clicks with their Polyline, plus a clear-completed notice that carries no
 * arguments.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.Polyline;

public interface OnPolylineEventListener {
    void onPolylineClearCompleted();
    void onPolylineClick(Polyline polyline);
}
