// Stand-in for android-maps-utils' DefaultClusterRenderer: replaces the markers it showed
// before with one marker per group (titled with the item count) or, for groups that
// shouldRenderAsCluster rejects, one marker per item, with the library's hooks around each.
package com.google.maps.android.clustering.view;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class DefaultClusterRenderer<T extends ClusterItem> implements ClusterRenderer<T> {
    private final GoogleMap map;
    private final List<Marker> shown = new ArrayList<Marker>();

    public DefaultClusterRenderer(Context context, GoogleMap map, ClusterManager<T> clusterManager) {
        this.map = map;
    }

    @Override
    public void onClustersChanged(Set<? extends Cluster<T>> clusters) {
        // Every marker is dropped and redrawn, with no reuse or animation, unlike the library's
        // renderer, which keeps unchanged markers and animates the rest.
        for (Marker marker : shown)
            marker.remove();
        shown.clear();
        for (Cluster<T> cluster : clusters) {
            if (shouldRenderAsCluster(cluster)) {
                MarkerOptions options = new MarkerOptions().position(cluster.getPosition());
                onBeforeClusterRendered(cluster, options);
                shown.add(map.addMarker(options));
            } else {
                for (T item : cluster.getItems()) {
                    MarkerOptions options = new MarkerOptions().position(item.getPosition());
                    onBeforeClusterItemRendered(item, options);
                    Marker marker = map.addMarker(options);
                    shown.add(marker);
                    onClusterItemRendered(item, marker);
                }
            }
        }
    }

    /** Groups of more than four items show as one marker. */
    protected boolean shouldRenderAsCluster(Cluster<T> cluster) {
        return cluster.getSize() > 4;
    }

    protected void onBeforeClusterItemRendered(T item, MarkerOptions markerOptions) {
    }

    protected void onBeforeClusterRendered(Cluster<T> cluster, MarkerOptions markerOptions) {
        // The count goes into the title on a default marker of hue 210, where the library draws
        // the count on a round colored icon.
        markerOptions.title(String.valueOf(cluster.getSize())).icon(BitmapDescriptorFactory.defaultMarker(210f));
    }

    protected void onClusterItemRendered(T clusterItem, Marker marker) {
    }
}
