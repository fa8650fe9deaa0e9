/*
 * Receives the LatLng of a map click through one callback.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public interface OnMapClickListener {
    void onMapClick(LatLng latLng);
}
