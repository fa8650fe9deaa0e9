/*
 * Store kept in memory in a Hashtable and tagged with a name fixed at construction; each method
 * forwards to the table, and invalidate empties it.
 */
package com.pelrizo.more.util.java;

import com.pelrizo.java.util.ArrayList;
import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.java.util.Hashtable;
import com.pelrizo.java.util.Sequence;

/**
 * Simple implementation of Store backed by a Hashtable
 * 
 */
class NamedStore implements Store {
	final private Dictionary2 map = new Hashtable();
	final private String name;

	public NamedStore(String name) {
		this.name = name;
	}

	@Override
	public Sequence keyList() {
		// Builds a new ArrayList from the table's key enumeration on each call.
		return new ArrayList(map.keys());
	}

	@Override
	public boolean contains(Object key) {
		return map.contains(key);
	}

	@Override
	public int count() {
		return map.count();
	}

	@Override
	public Object get(Object key) {
		return map.get(key);
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void invalidate() {
		map.clear();
	}

	@Override
	public void put(Object key, Object value) {
		map.put(key, value);
	}

	@Override
	public void remove(Object key) {
		map.remove(key);
	}

}
