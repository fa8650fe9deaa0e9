/*
 * Contract that pairs activate, which takes a LocationChangeListener, with deactivate.
 */
package com.google.android.gms.maps;

public interface LocationSource {
    void activate(LocationChangeListener listener);

    void deactivate();
}
