/*
 * Receives my-location button clicks and answers each one with a boolean.
 */
package com.google.android.gms.maps;

public interface OnMyLocationButtonListener {
    boolean onMyLocationButtonClick();
}
