/*
 * Fills a pan-event dictionary with addresses that the host MapField resolves from coordinates;
 * centre, user location and flag are fixed at construction, so later camera moves do not change
 * what it resolves.
 */
package com.pelrizo.more.channel.javaandroid.fields;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;
import com.pelrizo.java.util.Dictionary2;

/**
 * Writes the address of the panned-to centre into the pan data ("address"), and with
 * geocodeUserAddress also the address of the user's location ("userAddress").
 */
class AddressResolveRunnable implements Runnable {

    final MapField host;
    final Dictionary2 panData;
    final LatLng center;
    final boolean geocodeUserAddress;
    final Location userLocation;

    AddressResolveRunnable(MapField host, Dictionary2 panData, LatLng center, boolean geocodeUserAddress, Location userLocation) {
        this.host = host;
        this.panData = panData;
        this.center = center;
        this.geocodeUserAddress = geocodeUserAddress;
        this.userLocation = userLocation;
    }

    @Override
    public void run() {
        panData.put("address", host.getAddressFromLatLng(center));
        // When the flag is off or no location is known, the userAddress key is left as it was in
        // panData, not removed.
        if (geocodeUserAddress && userLocation != null) {
            // The Location is converted because getAddressFromLatLng takes a LatLng.
            panData.put("userAddress", host.getAddressFromLatLng(new LatLng(userLocation.getLatitude(), userLocation.getLongitude())));
        }
    }
}
