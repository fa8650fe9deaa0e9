/*
 * Receives a single onMapLoaded notification that carries no arguments.
 */
package com.google.android.gms.maps;

public interface OnMapLoadedListener {
    void onMapLoaded();
}
