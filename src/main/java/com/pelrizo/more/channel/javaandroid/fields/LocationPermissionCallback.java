/*
 * Receives the result of the fine-location permission request. If it was granted, it turns on the
 * map's my-location layer and sets keepMapAwake. In every case it then refreshes the host's
 * markers.
 */
package com.pelrizo.more.channel.javaandroid.fields;

import com.google.android.gms.maps.MapView;
import com.pelrizo.java.util.Consumer;
import com.pelrizo.more.util.java.ValueUtils;

class LocationPermissionCallback implements Consumer {
    final MapTouchView owner;

    LocationPermissionCallback(MapTouchView owner) {
        this.owner = owner;
    }

    @Override
    public void accept(Object o) {
        if (ValueUtils.toBoolean(o)) {
            ((MapView) owner.host.getBodyView()).getMap().setMyLocationEnabled(true);
            owner.host.keepMapAwake = true;
        }
        owner.host.refreshMarkers();
    }
}
