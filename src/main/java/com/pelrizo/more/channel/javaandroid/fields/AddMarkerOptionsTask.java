/*
 * Runnable that adds one prepared marker to the map view's map when run. The marker is not
 * recorded in the host field's marker list or id map.
 */
package com.pelrizo.more.channel.javaandroid.fields;

import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.MarkerOptions;

class AddMarkerOptionsTask implements Runnable {

    final MapField host;
    final MapView mapView;
    final MarkerOptions options;

    AddMarkerOptionsTask(MapField host, MapView mapView, MarkerOptions options) {
        this.host = host;
        this.mapView = mapView;
        this.options = options;
    }

    @Override
    public void run() {
        mapView.getMap().addMarker(options);
    }
}
