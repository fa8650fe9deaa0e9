// Stand-in for Play Services maps' MapsInitializer: the stand-in maps need no set-up, so it
// always reports success (ConnectionResult.SUCCESS).
package com.google.android.gms.maps;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;

public final class MapsInitializer {
    private MapsInitializer() {
    }

    public static synchronized int initialize(Context context) {
        // Always SUCCESS, even without Play Services installed.
        return ConnectionResult.SUCCESS;
    }
}
