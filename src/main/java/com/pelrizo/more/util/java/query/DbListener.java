/*
 * AbstractDatabase holds one listener from open and calls onEvent through reportEvent, adjustTime
 * when storing date values and toUtc when reading them; it calls none of the other hooks itself.
 */
package com.pelrizo.more.util.java.query;

import com.pelrizo.java.util.DateTime;
import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.java.util.Sequence;

/**
 * Callbacks used by AbstractDatabase. Only getColumnTypes is abstract; every other hook defaults to
 * null, false, a no-op or its input unchanged, so subclasses override only what they need.
 */
public abstract class DbListener {

    public abstract Dictionary2 getColumnTypes(String tableName, Object key);

    public Dictionary2 getSelectMap(String tableName, Object state)  {

        return null;
    }

    public void onEvent(String tableName, int change)  {

    }

    public Sequence getColumns(String tableName, Object state)  {

        return null;
    }

    public Sequence getExcludedColumns(String fieldName, Object state)  {

        return null;
    }

    public String getSchema(String fieldName, Object state)  {

        return null;
    }

    /**
     * Defaults to the name it is given, so unmapped tables keep their own names.
     */
    public String getTableName(String tableName, Object state)  {

        return tableName;
    }

    public String getDefaultValue(String fieldName, Object state)  {

        return null;
    }

    public boolean isInline(String fieldName, Object state)  {

        return false;
    }

    public boolean isReadOnlyField(String fieldName, Object state)  {

        return false;
    }

    public Dictionary2 getLink(String tableName, Object state)  {

        return null;
    }

    /**
     * Identity by default, so without an override convertToDatabase stores the parsed DateTime
     * unchanged.
     */
    public DateTime adjustTime(DateTime timeNow, Object state)  {

        return timeNow;
    }

    public String formatValue(Object value)  {

        return null;
    }

    public Sequence getOrgUnits(Object value)  {

        return null;
    }

    /**
     * Identity by default, so convertFromDatabase formats the stored DateTime unchanged.
     */
    public DateTime toUtc(DateTime timestamp, Object state)  {

        return timestamp;
    }

    /**
     * Returns the supplied label, not the table name, unless overridden.
     */
    public String getColumnName(String tableName, String defaultLabel, Object context)  {

        return defaultLabel;
    }

    public String getTablePrefix(String tableName, String value, Object context)  {

        return null;
    }
}
