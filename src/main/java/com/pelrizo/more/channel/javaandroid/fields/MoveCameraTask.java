/*
 * Runnable that moves the map camera to a bounds area. It either fits the bounds with a 50 dp
 * border or centers on them at the host's zoom level.
 */
package com.pelrizo.more.channel.javaandroid.fields;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLngBounds;
import com.pelrizo.more.channel.javaandroid.presentation.utils.UiHelper;

class MoveCameraTask implements Runnable {

    final MapField host;
    final MapView mapView;
    final int zoom;
    final LatLngBounds bounds;

    MoveCameraTask(MapField host, MapView mapView, int zoom, LatLngBounds bounds) {
        this.host = host;
        this.mapView = mapView;
        this.zoom = zoom;
        this.bounds = bounds;
    }

    @Override
    public void run() {
        // newLatLngBounds without an explicit size fails before the map has been laid out, so
        // nothing moves while the view has no height.
        if (mapView.getHeight()>0) {

            // A zoom above 1 fits the whole bounds. A zoom of 0 or 1 centers on the bounds' center
            // and uses host.zoomLevel instead.
            if (zoom > 1) {
                mapView.getMap().moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, UiHelper.dpToPxInt(50, host.getContext())));
            } else {
                mapView.getMap().moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(bounds.getCenter(), host.zoomLevel, 0, 0)));
            }
            mapView.postInvalidate();
        }
    }
}
