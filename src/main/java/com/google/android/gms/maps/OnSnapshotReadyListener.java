/*
 * Receives the Bitmap of a finished map snapshot through one callback.
 */
package com.google.android.gms.maps;

import android.graphics.Bitmap;

public interface OnSnapshotReadyListener {
    void onSnapshotReady(Bitmap bitmap);
}
