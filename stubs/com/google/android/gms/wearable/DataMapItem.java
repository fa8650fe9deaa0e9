// Stand-in for Play Services' wearable DataMapItem: reads a DataItem's data as a DataMap.
package com.google.android.gms.wearable;

public class DataMapItem {
    private final DataMap dataMap;

    private DataMapItem(DataItem item) {
        dataMap = new DataMap(item.getDataMap());
    }

    public static DataMapItem fromDataItem(DataItem item) {
        return new DataMapItem(item);
    }

    public DataMap getDataMap() {
        return dataMap;
    }
}
