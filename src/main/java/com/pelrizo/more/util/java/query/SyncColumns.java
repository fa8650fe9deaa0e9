/*
 * Column names shared by the sync code; the two version names are blank until the
 * EntitySynchronizer constructor assigns them.
 */
package com.pelrizo.more.util.java.query;

public class SyncColumns {
    public static final String idColumn = "id";
    public static final String stateColumn = "state";
    public static final String code = "code";
    public static final String name = "name";
    public static final String version = "version";

    public static String clientVersionColumn = "";
    public static String serverVersionColumn = "";
}
