/*
 * Runnable built around a geocoding result list; when run, it moves the map field's camera to the
 * first address's latitude and longitude, so the list must hold at least one address.
 */
package com.pelrizo.more.channel.javaandroid.fields;

import android.location.Address;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

/**
 * Moves the map to the first of the geocoded addresses.
 */
class SetAddressLocationRunnable implements Runnable {

    final MapField host;
    final List<Address> addresses;

    SetAddressLocationRunnable(MapField host, List<Address> addresses) {
        this.host = host;
        this.addresses = addresses;
    }

    @Override
    public void run() {
        Address address = addresses.get(0);
        host.moveCameraTo(new LatLng(address.getLatitude(), address.getLongitude()));
    }
}
