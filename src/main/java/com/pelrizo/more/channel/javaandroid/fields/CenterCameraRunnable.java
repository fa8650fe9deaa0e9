/*
 * Animates the host's map back to zoomLevel around the current camera target.
 */
package com.pelrizo.more.channel.javaandroid.fields;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;

/**
 * Returns the map to the field's zoom level, keeping its centre.
 */
class CenterCameraRunnable implements Runnable {

    final MapField host;

    CenterCameraRunnable(MapField host) {
        this.host = host;
    }

    @Override
    public void run() {
        // Relies on the host's context field being its MapView.
        GoogleMap map = ((MapView) host.context).getMap();
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(map.getCameraPosition().target, host.zoomLevel));
    }
}
