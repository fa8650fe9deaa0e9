/*
 * Moves the camera without animation, then searches host.markers in order for a marker at exactly
 * the given position and makes it the active one.
 */
package com.pelrizo.more.channel.javaandroid.fields;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

/**
 * Moves the map to a selected record and opens the info window of the marker at its position.
 */
class MarkerCameraRunnable implements Runnable {

    final MapField host;
    final CameraUpdate cameraUpdate;
    final LatLng position;

    MarkerCameraRunnable(MapField host, CameraUpdate cameraUpdate, LatLng position) {
        this.host = host;
        this.cameraUpdate = cameraUpdate;
        this.position = position;
    }

    @Override
    public void run() {
        ((MapView) host.context).getMap().moveCamera(cameraUpdate);
        // With no recorded markers, only the camera moves.
        if (host.markers == null) return;
        for (int i = 0; i < host.markers.count(); i++) {
            Marker marker = (Marker) host.markers.get(i);
            // LatLng equality is exact, so a position that differs in any digit finds no marker.
            if (marker.getPosition().equals(position)) {
                host.setActiveMarker(marker);
                marker.showInfoWindow();
                // The first match wins when several markers share a position.
                break;
            }
        }
    }
}
