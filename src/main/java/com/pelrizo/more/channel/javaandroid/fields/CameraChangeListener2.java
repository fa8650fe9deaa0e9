/*
 * Listener for every camera change; it shares activeMarker, panTarget, panPending and panTimer
 * with the host MapField.
 */
package com.pelrizo.more.channel.javaandroid.fields;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.CameraPosition;

/**
 * Watches camera moves: the action buttons of a marker close, and with pan handling the new
 * centre is kept and the pan timer restarted, so handlePanEnd runs once the map rests.
 */
class CameraChangeListener2 implements GoogleMap.OnCameraChangeListener {

    final MapField host;
    final MapView map;
    final boolean pan;

    CameraChangeListener2(MapField host, MapView map, boolean pan) {
        this.host = host;
        this.map = map;
        this.pan = pan;
    }

    @Override
    public void onCameraChange(CameraPosition position) {
        // The buttons survive only while the camera target stays exactly on the active marker, as
        // it does after focusing that marker.
        if (host.activeMarker != null && !position.target.equals(host.activeMarker.getPosition())) {
            host.clearActionButtons();
        }
        if (pan) {
            host.panTarget = position.target;
            host.panPending = true;
            // Cancel then start restarts the countdown on every change during a drag, so only the
            // last target stored in panTarget is used.
            host.panTimer.cancel();
            host.panTimer.start();
        }
    }
}
