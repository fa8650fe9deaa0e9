/*
 * Holds fixed lowercase key strings, plain words rather than ten-digit codes, and keeps the
 * CodeMap given to its constructor. The value of dataKey equals the "data" key that CacheEntry
 * uses in its Hashtable form.
 */
package com.pelrizo.more.util.java.cache;

public class StorageKeys {

	public final static String modelType = "model";
	public final static String modelKeyName = "modelkey";
	public final static String dataKey = "data";
    public static final String loginKey = "login";
    public static final String analyticsKey = "analytics";
    public static final String userSettingKey = "usersetting";
    public static final String propertyKey = "property";
    public static final String syncControlKey = "synccontrol";
    
	final CodeMap table;
	
	public StorageKeys(CodeMap table) {
		this.table = table;
	}
}
