// Stand-in for android-maps-utils' ClusterManager: keeps the items, groups them on a grid of
// about 100 dp cells at the current zoom and hands the groups to the renderer. Set as the map's
// camera listener, it regroups on every camera change.
package com.google.maps.android.clustering;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.view.ClusterRenderer;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ClusterManager<T extends ClusterItem> implements GoogleMap.OnCameraChangeListener {
    private final Context context;
    private final GoogleMap map;
    private final List<T> items = new ArrayList<T>();
    private ClusterRenderer<T> renderer;

    public ClusterManager(Context context, GoogleMap map) {
        this.context = context;
        this.map = map;
        renderer = new DefaultClusterRenderer<T>(context, map, this);
    }

    public void setRenderer(ClusterRenderer<T> renderer) {
        this.renderer = renderer;
        cluster();
    }

    public synchronized void addItem(T item) {
        items.add(item);
    }

    public synchronized void clearItems() {
        items.clear();
    }

    /** Groups the items and has the renderer show the groups. */
    public void cluster() {
        CameraPosition camera = map.getCameraPosition();
        // Cells form a square grid in degrees: zoom 0 gives 140.625°, zoom 10 about 0.137°. The
        // library's default groups items by projected on-screen distance instead.
        double cell = 100.0 * 360.0 / (256.0 * Math.pow(2, camera.zoom));
        Map<String, StaticCluster<T>> cells = new HashMap<String, StaticCluster<T>>();
        Set<Cluster<T>> clusters = new LinkedHashSet<Cluster<T>>();
        synchronized (this) {
            for (T item : items) {
                LatLng p = item.getPosition();
                String key = Math.floor(p.latitude / cell) + ":" + Math.floor(p.longitude / cell);
                StaticCluster<T> group = cells.get(key);
                if (group == null) {
                    group = new StaticCluster<T>();
                    cells.put(key, group);
                    clusters.add(group);
                }
                group.items.add(item);
            }
        }
        renderer.onClustersChanged(clusters);
    }

    @Override
    public void onCameraChange(CameraPosition position) {
        // This regroups on every camera change, whereas the library skips the work when the zoom
        // is unchanged.
        cluster();
    }

    private static final class StaticCluster<T extends ClusterItem> implements Cluster<T> {
        final List<T> items = new ArrayList<T>();

        @Override
        public LatLng getPosition() {
            double lat = 0, lng = 0;
            for (T item : items) {
                lat += item.getPosition().latitude;
                lng += item.getPosition().longitude;
            }
            return new LatLng(lat / items.size(), lng / items.size());
        }

        @Override
        public Collection<T> getItems() {
            return items;
        }

        @Override
        public int getSize() {
            return items.size();
        }
    }
}
