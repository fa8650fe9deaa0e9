/*
 * Comparator for the host's marker lists that reads host.userLocation afresh at each comparison.
 */
package com.pelrizo.more.channel.javaandroid.fields;

import com.google.android.gms.maps.model.Marker;

import java.util.Comparator;

/**
 * Orders markers nearest first from the user location.
 */
class MarkerDistanceComparator implements Comparator<Object> {

    final MapField host;

    MarkerDistanceComparator(MapField host) {
        this.host = host;
    }

    @Override
    public int compare(Object a, Object b) {
        // Double.compare gives a total order, NaN distances included.
        return Double.compare(host.distanceMiles(host.userLocation, ((Marker) a).getPosition()),
                host.distanceMiles(host.userLocation, ((Marker) b).getPosition()));
    }
}
