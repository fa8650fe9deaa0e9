// Stand-in for Play Services maps' obfuscated listener ab, the OnInfoWindowClickListener: a tap on a marker's info window.
// GoogleMap.a(ab) sets it.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.Marker;

public interface ab {
    void c(Marker marker);
}
