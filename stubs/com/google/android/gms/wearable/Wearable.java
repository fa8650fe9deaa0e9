// Stand-in for Play Services' Wearable entry point (play-services-wearable is not served here).
// API connects a GoogleApiClient to a data layer kept on this device (LocalClient, no Play
// Services needed); DataApi is that data layer. A paired watch is another device, so none is
// present here: items put by the app, or by a test playing the watch, reach the listeners.
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.Api;

public final class Wearable {
    public static final Api<Api.ApiOptions.NoOptions> API =
            new Api<Api.ApiOptions.NoOptions>("Wearable.API", new LocalClient.Builder(), new Api.ClientKey<LocalClient>());

    /**
     * There is one in-memory data layer for the process, whereas Play Services keeps data items
     * across restarts.
     */
    public static final DataApi DataApi = new DataApi();

    private Wearable() {
    }
}
