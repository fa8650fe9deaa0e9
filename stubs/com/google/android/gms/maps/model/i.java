// Stand-in for Play Services maps' obfuscated marker class i: every marker on the map stand-in
// is one, so that ButtonContainerMap's marker-click callback f(i) and the Marker-typed code
// share the same objects.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public final class i extends Marker {
    i(GoogleMap map, MarkerOptions options) {
        super(map, options);
    }
}
