/*
 * Map keys for an entity name and a row's previous code during a rename.
 */
package com.pelrizo.more.util.java.query;

public class SyncKeys {
    public static final String entityColumn = "entity";
    public static final String syncOldCodeColumn = "syncOldCode";
}
