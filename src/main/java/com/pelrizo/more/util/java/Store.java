package com.pelrizo.more.util.java;

import com.pelrizo.java.util.Sequence;

/**
 * Keyed value store. StoreRegistry may query several of these in order for one key.
 */
public interface Store {
	
	/**
	 * @param key
	 * @return true if the store contains a value for the given key
	 */
	boolean contains(Object key);
	
	/**
	 * @return get all keys in the store
	 */
	public Sequence keyList();
	public int count();
	
	/**
	 * @return the value stored for the key
	 */
	Object get(Object key);
	
	/**
	 * @return The name of the map
	 */
	String getName();
	
	/**
	 * Drops the stored contents.
	 */
	void invalidate();
	
	void put(Object key, Object value);
	
	void remove(Object key);
}
