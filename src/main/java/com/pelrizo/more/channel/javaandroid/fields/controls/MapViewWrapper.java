/*
 * Google Maps MapView subclass built from a context only, with no attribute set.
 */
package com.pelrizo.more.channel.javaandroid.fields.controls;

import android.content.Context;

public class MapViewWrapper extends com.google.android.gms.maps.MapView {
    public MapViewWrapper(Context context) {
        super(context);

        init();
    }

    private void init() {
    }
}
