/*
 * Recenters the host map field on each location fix the map's my-location layer reports, by
 * passing the fix to centerOnLocation.
 */
package com.pelrizo.more.channel.javaandroid.fields;

import android.location.Location;

import com.google.android.gms.maps.GoogleMap;

class LocationUpdateListener implements GoogleMap.OnMyLocationChangeListener {

    final MapField host;

    LocationUpdateListener(MapField host) {
        this.host = host;
    }

    @Override
    public void onMyLocationChange(Location location) {
        host.centerOnLocation(location);
    }
}
