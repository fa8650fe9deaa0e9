/*
 * Receives the LatLng of a long press on the map.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public interface OnMapLongClickListener {
    void onMapLongClick(LatLng latLng);
}
