/*
 * Integer change codes whose values do not follow declaration order (SELECT is 1, UPDATE 2), with
 * each instance holding a package-visible Parameter definition.
 */
package com.pelrizo.more.util.java.query;

public class ChangeType {

    public static final int ADD = 0;
    public static final int CREATE = 4;
    public static final int DELETE = 3;
    public static final int UPDATE = 2;
    public static final int SELECT = 1;
    public static final int UPSERT = 5;
    public static final int MERGE = 6;
    public static final int REPLACE = 7;

    final Parameter definition;

    public ChangeType(Parameter definition) {
        this.definition = definition;
    }
}
