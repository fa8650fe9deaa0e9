// Stand-in for Play Services' PutDataRequest: the uri and data of an item to put.
package com.google.android.gms.wearable;

import android.net.Uri;

public class PutDataRequest {
    private final Uri uri;
    private final DataMap dataMap;
    private final boolean urgent;

    PutDataRequest(Uri uri, DataMap dataMap, boolean urgent) {
        this.uri = uri;
        this.dataMap = new DataMap(dataMap);
        this.urgent = urgent;
    }

    public Uri getUri() {
        return uri;
    }

    DataMap getDataMap() {
        return dataMap;
    }

    public boolean isUrgent() {
        return urgent;
    }
}
