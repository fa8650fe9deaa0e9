// Stand-in for Play Services' PutDataMapRequest (create, setUrgent); this data layer delivers
// at once.
package com.google.android.gms.wearable;

import android.net.Uri;

public class PutDataMapRequest {
    private final Uri uri;
    private final DataMap dataMap = new DataMap();
    private boolean urgent;

    private PutDataMapRequest(Uri uri) {
        this.uri = uri;
    }

    /** path must start with "/". */
    public static PutDataMapRequest create(String path) {
        if (path == null || !path.startsWith("/"))
            throw new IllegalArgumentException("A data item path must start with '/': " + path);
        return new PutDataMapRequest(new Uri.Builder().scheme("wear").authority("local").path(path).build());
    }

    public DataMap getDataMap() {
        return dataMap;
    }

    public PutDataMapRequest setUrgent() {
        // The flag is only recorded, while Play Services may hold back a non-urgent item.
        urgent = true;
        return this;
    }

    public PutDataRequest asPutDataRequest() {
        return new PutDataRequest(uri, dataMap, urgent);
    }
}
