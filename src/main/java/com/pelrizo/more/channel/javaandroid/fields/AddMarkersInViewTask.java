/*
 * Adds the host MapField's own ClusterMarker set for the map's current visible bounds to the map
 * as plain markers.
 */
package com.pelrizo.more.channel.javaandroid.fields;

import com.google.android.gms.maps.MapView;
import com.pelrizo.more.channel.javaandroid.fields.controls.markers.ClusterMarker;

import java.util.Enumeration;

/**
 * Adds the markers the map places by its own properties (markersWithinBounds) that lie in the
 * visible region. Posted to the map view, it runs once the view is laid out. Like
 * AddMarkerOptionsTask, the markers are not recorded in markers or markerFieldsById.
 */
class AddMarkersInViewTask implements Runnable {

    final MapField host;
    final MapView mapView;

    AddMarkersInViewTask(MapField host, MapView mapView) {
        this.host = host;
        this.mapView = mapView;
    }

    @Override
    public void run() {
        // The visible region depends on the laid-out view size, which is why this runs only as a
        // posted task; each element is converted with toMarkerOptions before it is added.
        Enumeration placed = host.markersWithinBounds(mapView.getMap().getProjection().getVisibleRegion().latLngBounds).value();
        while (placed.hasMoreElements())
            mapView.getMap().addMarker(((ClusterMarker) placed.nextElement()).toMarkerOptions());
    }
}
