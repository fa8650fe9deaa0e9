// Stand-in for Play Services maps' GoogleMapOptions. W(boolean) is an obfuscated option switch
// (MapField passes useDefaultPosition to it); it is kept as set.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class GoogleMapOptions {
    CameraPosition camera;
    int mapType = 1;
    boolean w;

    public GoogleMapOptions camera(CameraPosition camera) {
        this.camera = camera;
        return this;
    }

    public GoogleMapOptions mapType(int mapType) {
        this.mapType = mapType;
        return this;
    }

    public GoogleMapOptions W(boolean value) {
        this.w = value;
        return this;
    }
}
