// Stand-in for Play Services' wearable DataMap, with the typed puts and gets WearGateway uses.
package com.google.android.gms.wearable;

import java.util.HashMap;
import java.util.Map;

/**
 * Only int, long and string values are held here; the library's DataMap also takes booleans,
 * arrays, assets and nested maps.
 */
public class DataMap {
    private final Map<String, Object> values = new HashMap<String, Object>();

    public DataMap() {
    }

    DataMap(DataMap other) {
        values.putAll(other.values);
    }

    public void putInt(String key, int value) {
        values.put(key, value);
    }

    public void putLong(String key, long value) {
        values.put(key, value);
    }

    public void putString(String key, String value) {
        values.put(key, value);
    }

    public int getInt(String key) {
        Object value = values.get(key);
        return value instanceof Integer ? (Integer) value : 0;
    }

    public long getLong(String key) {
        Object value = values.get(key);
        return value instanceof Long ? (Long) value : 0L;
    }

    public String getString(String key) {
        Object value = values.get(key);
        return value instanceof String ? (String) value : null;
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
