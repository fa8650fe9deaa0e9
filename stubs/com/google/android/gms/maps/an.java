// Stand-in for Play Services maps' obfuscated listener an, the SnapshotReadyCallback: an image of the map.
// GoogleMap.a(an) sets it.
package com.google.android.gms.maps;

import android.graphics.Bitmap;

public interface an {
    void b(Bitmap snapshot);
}
