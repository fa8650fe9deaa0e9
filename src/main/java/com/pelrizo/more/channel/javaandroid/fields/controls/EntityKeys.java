/*
 * Dictionary keys for entity data. LinkTextView reads the entity name and record name keys when it
 * builds links.
 */
package com.pelrizo.more.channel.javaandroid.fields.controls;

public class EntityKeys {
    public static final String ENTITY_KEY = "entity";

    public static final String ENTITY_NAME_KEY = "entityName";

    public static final String RECORD_KEY = "record";

    public static final String RECORD_NAME_KEY = "recordName";
}
