/*
 * Declares a key-value store with int overloads for get, put and remove, primitive put overloads,
 * and enumerations over keys and values; the Hashtable here boxes each int into an Integer key.
 */
package com.pelrizo.java.util;

import java.util.Enumeration;

public interface Dictionary2
{
	void     clear();

	boolean  contains(Object key);

	int      count();

	Object   get(int index);
	
	Object   get(Object key);

	Enumeration keys();

	Object   put(int index, Object value);
	
	Object   put(Object key, double value);
	Object   put(Object key, float value);
	Object   put(Object key, int value);
	Object   put(Object key, long value);
	Object   put(Object key, Object value);
	Object   put(Object key, boolean value);

	Object   remove(int index);

	Object   remove(Object key);
	
	Enumeration value();
}
