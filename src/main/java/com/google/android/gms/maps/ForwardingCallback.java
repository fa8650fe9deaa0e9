/*
 * Receives a map-ready notification as an OnMapReadyCallbackStub and gives the caller's
 * OnMapReadyCallback a GoogleMap built around the delivered IGoogleMapDelegate.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.internal.OnMapReadyCallbackStub;

class ForwardingCallback extends OnMapReadyCallbackStub {
    final OnMapReadyCallback callback;
    final MapFragmentImpl owner;

    ForwardingCallback(MapFragmentImpl mapFragmentImpl, OnMapReadyCallback onMapReadyCallback) {
        this.owner = mapFragmentImpl;
        this.callback = onMapReadyCallback;
    }

    @Override
    public void onMapReady(IGoogleMapDelegate googleMapDelegate) {
        // A new GoogleMap is created on every call, so repeated notifications yield distinct
        // wrapper objects.
        this.callback.onMapReady(new GoogleMap(googleMapDelegate));
    }
}
