package com.pelrizo.more.channel.javaandroid.fields;

import android.location.Location;

class LocationUpdateListener implements com.google.android.gms.maps.ak {

    final MapField host;

    LocationUpdateListener(MapField host) {
        this.host = host;
    }

    /**
     * Each location update recentres the map through the host.
     */
    @Override
    public void b(Location location) {
        host.centerOnLocation(location);
    }
}
