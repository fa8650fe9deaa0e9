// Stand-in for android-maps-utils' ClusterItem (the library's AAR is not on the class path and
// has to draw on the real maps client; these stand-ins draw on the maps stand-in).
package com.google.maps.android.clustering;

import com.google.android.gms.maps.model.LatLng;

public interface ClusterItem {
    LatLng getPosition();
}
