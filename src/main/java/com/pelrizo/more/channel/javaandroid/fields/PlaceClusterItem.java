/*
 * Immutable holder passed to the clustering library, which places it through getPosition, the only
 * ClusterItem method implemented; the other final fields are package-visible for direct reads.
 */
package com.pelrizo.more.channel.javaandroid.fields;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;
import com.pelrizo.java.util.Dictionary2;

/**
 * A record's marker while clustering is on: position, title, snippet and icon of its marker,
 * and the record itself (place), which the renderer registers under the drawn marker's id.
 */
class PlaceClusterItem implements ClusterItem {

    final MapField host;
    final LatLng position;
    final String title;
    final String snippet;
    final BitmapDescriptor icon;
    final Dictionary2 place;

    PlaceClusterItem(MapField host, LatLng position, String title, String snippet, BitmapDescriptor icon, Dictionary2 place) {
        this.host = host;
        this.position = position;
        this.title = title;
        this.snippet = snippet;
        this.icon = icon;
        this.place = place;
    }

    /**
     * Clusters group items by this value, which never changes after construction.
     */
    @Override
    public LatLng getPosition() {
        return position;
    }
}
