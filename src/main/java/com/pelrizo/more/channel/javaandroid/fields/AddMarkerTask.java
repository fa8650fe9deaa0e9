/*
 * Runnable that places one item on the map, either as a clustered item or as a plain marker. In
 * cluster mode the host's cluster manager is created on first use and shared by later tasks. In
 * plain mode the new marker is stored in the host's marker list and under its id in
 * markerFieldsById, so the item can be found from the marker.
 */
package com.pelrizo.more.channel.javaandroid.fields;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.ClusterManager;
import com.pelrizo.java.util.Dictionary2;

class AddMarkerTask implements Runnable {

    final MapField host;
    final boolean useClustering;
    final int zoomLevel;
    final LatLng position;
    final MarkerOptions options;
    final Dictionary2 item;
    final MapView mapView;

    AddMarkerTask(MapField host, boolean useClustering, int zoomLevel, LatLng position, MarkerOptions options, Dictionary2 item, MapView mapView) {
        this.host = host;
        this.useClustering = useClustering;
        this.zoomLevel = zoomLevel;
        this.position = position;
        this.options = options;
        this.item = item;
        this.mapView = mapView;
    }

    @Override
    public void run() {
        // Clustering applies only when it is requested and the zoom level is above 2. At zoom 2 or
        // below, every item gets its own plain marker.
        if (useClustering && zoomLevel > 2) {
            if (host.clusterManager == null) {
                // The manager is built on the map of host.context, cast to MapView, and is then
                // reused by every later clustering task.
                host.clusterManager = new ClusterManager<PlaceClusterItem>(host.getContext(), ((MapView)host.context).getMap());
                host.clusterManager.setRenderer(host.createClusterRenderer());
                ((MapView)host.context).getMap().setOnCameraChangeListener((GoogleMap.OnCameraChangeListener) host.clusterManager);
            }
            PlaceClusterItem marker = new PlaceClusterItem(host,position, options.getTitle(), options.getSnippet(), options.getIcon(), item);
            host.clusterManager.addItem(marker);
        } else {
            // The icon from the options is set again on the returned marker after it is added.
            Marker marker = mapView.getMap().addMarker(options);

            marker.setIcon(options.getIcon());
            host.markerFieldsById.put(marker.getId(), item);
            host.markers.add(marker);
        }
    }
}
