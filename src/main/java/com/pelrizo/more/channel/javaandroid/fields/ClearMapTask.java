/*
 * Runnable that removes all markers, polygons and overlays from the map. If a cluster manager
 * exists it empties its items but keeps the manager itself.
 */
package com.pelrizo.more.channel.javaandroid.fields;

import com.google.android.gms.maps.MapView;

class ClearMapTask implements Runnable {

    final MapField host;
    final MapView mapView;

    ClearMapTask(MapField host, MapView mapView) {
        this.host = host;
        this.mapView = mapView;
    }

    @Override
    public void run() {
        mapView.getMap().clear();
        if (host.clusterManager != null) {
            host.clusterManager.clearItems();
        }
    }
}
