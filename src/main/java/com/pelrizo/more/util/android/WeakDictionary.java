/*
 * Maps keys to values through a java.util.WeakHashMap, so keys are held weakly, and also wraps
 * every stored value in a WeakReference so values can be reclaimed too. put stores the wrapper and
 * get unwraps it. A shared sentinel stands in for null, because a stored null could not be told
 * apart from a cleared reference. The Dictionary2 primitive overloads box their arguments and pass
 * them on to the Object versions.
 */
package com.pelrizo.more.util.android;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.Enumeration;
import java.util.WeakHashMap;

import com.pelrizo.java.util.Dictionary2;

public class WeakDictionary extends WeakHashMap implements Dictionary2 {

	/**
	 * The static field holds the sentinel strongly, so a reference to it is never cleared, and get
	 * turns it back into null.
	 */
	private static Object NULL_SENTINEL = new Object(); // this is a trick to let the WeakReference tolerate null values

	public WeakDictionary() {
	}

	public WeakDictionary(int size) {
		super(size);
	}

	/**
	 * Each entry is copied through put, so every value is wrapped as on any other insertion, and
	 * the capacity starts at map.count().
	 */
	public WeakDictionary(final Dictionary2 map) {
		super(map.count());

		final Enumeration keys = map.keys();
		while (keys.hasMoreElements()) {
			final Object key = keys.nextElement();
			this.put(key, map.get(key));
		}
	}

	@Override
	public boolean contains(Object valueToLookFor) {
		return this.containsKey(valueToLookFor);
	}

	@Override
	public int count() {
		return this.size();
	}

	@Override
	public Object get(final int key) {
		return this.get(Integer.valueOf(key));
	}

	@Override
	@SuppressWarnings("unchecked")
	public Object get(Object key) {
		// Returns null both for an absent key and for a value that was already garbage-collected,
		// because a cleared reference yields null and that is not the sentinel.
		Reference<Object> reference = (Reference<Object>) super.get(key);
		if (reference == null)
			return null; // key not present
		Object result = reference.get();
		return result == NULL_SENTINEL ? null : result;
	}

	@Override
	public Enumeration keys() {
		throw new RuntimeException("keys() is not implemented on WeakDictionary");
	}

	@Override
	public Object put(int key, Object value) {
		return this.put(Integer.valueOf(key), value);
	}

	@Override
	public Object put(Object key, double value) {
		return this.put(key, Double.valueOf(value));
	}

	@Override
	public Object put(Object key, float value) {
		return this.put(key, Float.valueOf(value));
	}

	@Override
	public Object put(Object key, int value) {
		return this.put(key, Integer.valueOf(value));
	}

	@Override
	public Object put(Object key, long value) {
		return this.put(key, Long.valueOf(value));
	}

	@SuppressWarnings("unchecked")
	@Override
	public Object put(Object key, Object value) {
		if (value == null)
			value = NULL_SENTINEL; // this is a trick to let the WeakReference tolerate null values
		return super.put(key, new WeakReference<Object>(value));
	}

	@Override
	public Object put(Object key, boolean value) {
		return this.put(key, Boolean.valueOf(value));
	}

	@Override
	public Object remove(int key) {
		return this.remove(Integer.valueOf(key));
	}

	@Override
	public Enumeration value() {
		throw new RuntimeException("value() is not implemented on WeakDictionary");
	}

}
