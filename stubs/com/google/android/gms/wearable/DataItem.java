// Stand-in for Play Services' wearable DataItem: a uri with its data map.
package com.google.android.gms.wearable;

import android.net.Uri;

public class DataItem {
    private final Uri uri;
    /**
     * The data is kept as a DataMap, while Play Services' DataItem holds it as bytes (getData).
     */
    private final DataMap dataMap;

    DataItem(Uri uri, DataMap dataMap) {
        this.uri = uri;
        this.dataMap = new DataMap(dataMap);
    }

    public Uri getUri() {
        return uri;
    }

    DataMap getDataMap() {
        return dataMap;
    }
}
