/*
 * Holds process-wide configuration in static tables: general values keyed in lower case, style
 * values, backup copies, and a record of keys known to be missing. Reads go through lookup, which
 * on a miss in the general table asks the installed subclass instance through fetchValue and
 * caches the answer. A subclass instance must therefore be set before the first miss. Typed
 * getters convert the looked-up object with ValueUtils and fall back to the caller's default,
 * while backup and reload snapshot and restore both tables and stop clears them.
 */
package com.pelrizo.more.util.java;

import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.java.util.Hashtable;
import com.pelrizo.more.util.java.logging.Logger;

public abstract class Settings {
    static public boolean getBoolean(String p_name, boolean p_defaultValue) {
        return getBoolean(values, p_name, p_defaultValue);
    }

    public static int getInt(String key, int defaultValue) {
        return getInt(values, key, defaultValue);
    }

    public static void backup() {
        valuesBackup = new Hashtable(values);
        styleValuesBackup = new Hashtable(styleValues);
    }

    public static Object getStyleValue(String key, Object defaultValue) {
        return lookup(styleValues, key, defaultValue);
    }

    public static int getInt(Dictionary2 values, String key, int defaultValue) {
        return ValueUtils.toInt(lookup(values, key, new Integer(defaultValue)), defaultValue);
    }

    /**
     * Keys are lower-cased first, and a hit returns the stored value. For the general table only,
     * a miss calls fetchValue once per key: a found value is stored in values, and a null answer
     * is recorded in missingKeys so later misses skip the fetch. Any other dictionary, or a null
     * one, yields defaultValue on a miss.
     */
    public static Object lookup(Dictionary2 values, String key, Object defaultValue) {
        key = key.toLowerCase();
        if (values != null) {
            if (values.contains(key)) {
                defaultValue = values.get(key);
            } else if (!missingKeys.contains(key) && values == Settings.values) {
                Object value = getInstance().fetchValue(key);
                if (value == null) {
                    missingKeys.put(key, true);
                } else {
                    Settings.values.put(key, value);
                    return value;
                }
            }
        }
        return defaultValue;
    }

    static public String lookupString(Dictionary2 value, String prop, String errorValue) {
        Object result = Settings.lookup(value, prop, errorValue);
        // Non-String values such as numbers are returned through toString, so 42 becomes "42";
        // null stays null.
        if (result != null && !(result instanceof String)) {
            return result.toString();
        }
        return (String) result;
    }

    static public boolean getBoolean(Dictionary2 value, String prop, boolean errorValue) {
        return ValueUtils.toBoolean(lookup(value, prop, new Boolean(errorValue)), errorValue);
    }

    public static String getString(String key, String defaultValue) {
        return lookupString(values, key, defaultValue);
    }

    /**
     * Logs when no instance has been installed but still returns null.
     */
    static protected Settings getInstance() {
        if (instance == null) {
            Logger.error(log, "You cannot call properties before initializing it.");
        }
        return instance;
    }

    protected abstract Object fetchValue(String key);

    public static Dictionary2 getValues() {
        return values;
    }

    public static double getDouble(String key, double defaultValue) {
        return ValueUtils.toDouble(getValue(key, new Double(defaultValue)), defaultValue);
    }

    public static Object getObject(String key) {
        return getValue(key, null);
    }

    public static int getInt(String key) {
        return getInt(key, -1);
    }

    public static boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public static String getString(String key) {
        return getString(key, null);
    }

    public static double getDouble(String key) {
        return getDouble(key, -1);
    }

    public static Object getStyleValue(String key) {
        return getStyleValue(key, null);
    }

    /**
     * Returns a new Hashtable on every call, which is empty when the style is absent or is not a
     * Dictionary2.
     */
    public static Dictionary2 getStyle(String p_name) {
        Hashtable result = new Hashtable();
        Object entry = lookup(styleValues, p_name, null);
        if (entry != null && entry instanceof Dictionary2) {
            result.merge((Dictionary2) entry);
        }
        return result;
    }

    public static void reload() {
        // Without a prior backup call this does nothing and leaves the current tables in place.
        if (valuesBackup != null) {
            values = new Hashtable(valuesBackup);
            styleValues = new Hashtable(styleValuesBackup);
        }
    }

    public static void stop() {
        Logger.info(log, "Stoping settings reader...");
        values = null;
        styleValues = null;

        Logger.info(log, "Settings reader stopped");
    }

    public static Object getValue(String key, Object dummy) {
        return lookup(values, key, dummy);
    }

    /**
     * Plain keys are lower-cased to match lookup. Keys starting with style.* go into a per-style
     * table: for style.*button.color the second dot-separated piece *button is stored as button,
     * and the attribute key is style.color. style.*.color is kept under *, and other style. keys
     * are stored in styleValues as given.
     */
    public static void setValue(String p_key,Object p_value){
        Dictionary2 current = values;
        if(p_key.startsWith("style.")){
            if(p_key.startsWith("style.*")){
                String styleKey = (StringUtils.split(p_key, ('.'))) [1];
                String attribute =p_key.replace("."+styleKey, "");
                if (!"*".equals(styleKey)) {
                    styleKey = styleKey.replace("*", "").toLowerCase();
                }
                if(!styleValues.contains(styleKey)){
                    styleValues.put(styleKey,new Hashtable());
                }
                ((Dictionary2) styleValues.get(styleKey)).put(attribute,p_value);

                return;
            }
            else {
                current = styleValues;
            }
        } else{
           p_key = p_key.toLowerCase();
        }
        // After stop both tables are null, and the write is dropped.
        if(current != null) {
            current.put(p_key,p_value);
        }
    }

    protected static Dictionary2 values;

    protected static Dictionary2 styleValues;

    protected static Dictionary2 valuesBackup;

    protected static Dictionary2 styleValuesBackup;

    /**
     * Keys whose fetchValue returned null; lookup checks this before asking the instance again.
     */
    protected static Dictionary2 missingKeys;

    protected static Settings instance;

    private static final Logger log = new Logger();

}
