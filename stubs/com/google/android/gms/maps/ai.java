// Stand-in for Play Services maps' obfuscated listener ai, the InfoWindowAdapter: a(marker) gives the whole info window, b(marker) its contents (null for the default).
// GoogleMap.a(ai) sets it.
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.Marker;

public interface ai {
    View a(Marker marker);

    View b(Marker marker);
}
