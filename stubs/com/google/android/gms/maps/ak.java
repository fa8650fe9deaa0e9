// Stand-in for Play Services maps' obfuscated listener ak, the OnMyLocationChangeListener: the device location shown on the map changed.
// GoogleMap.a(ak) sets it.
package com.google.android.gms.maps;

import android.location.Location;

public interface ak {
    void b(Location location);
}
