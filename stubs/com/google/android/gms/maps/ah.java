// Stand-in for Play Services maps' obfuscated listener ah, the OnMarkerClickListener: a tap on a marker; true means handled (no info window).
// GoogleMap.a(ah) sets it.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.i;

public interface ah {
    boolean f(i marker);
}
