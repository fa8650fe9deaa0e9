// Stand-in for Play Services maps' CameraUpdate: a change of the camera, made by
// CameraUpdateFactory and applied by GoogleMap (see MapView for the stand-in as a whole).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {
    interface Change {
        /** The new camera, given the current one and the map's size in pixels and density. */
        CameraPosition apply(CameraPosition current, int width, int height, float density);
    }

    final Change change;

    CameraUpdate(Change change) {
        this.change = change;
    }
}
