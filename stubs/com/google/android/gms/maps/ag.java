// Stand-in for Play Services maps' obfuscated listener ag, the OnMapClickListener: a tap on the map away from markers.
// GoogleMap.a(ag) sets it.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public interface ag {
    void c(LatLng point);
}
