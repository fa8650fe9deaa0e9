// Stand-in for Play Services maps' obfuscated listener x, the OnMarkerDragListener: drag start (g), drag (h) and drag end (i) of a draggable marker.
// GoogleMap.a(x) sets it.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.Marker;

public interface x {
    void g(Marker marker);

    void h(Marker marker);

    void i(Marker marker);
}
