/*
 * Keeps values in insertion order in list while hash maps each key to the index of its value, so
 * lookups work both by key and by position. Every mutation has to keep the two in step: add
 * overwrites or appends, and remove shifts later indexes down.
 */
package com.pelrizo.more.model.java;

import com.pelrizo.java.util.ArrayList;
import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.java.util.Hashtable;
import com.pelrizo.java.util.Sequence;

import java.io.Serializable;
import java.util.Enumeration;

public class HashList implements Serializable {

	private Sequence list;
	private Dictionary2 hash;

	public HashList() {
		list = new ArrayList();
		hash = new Hashtable();
	}

	/**
	 * A repeated key replaces the value in place, so it keeps its first position and count stays
	 * the same.
	 */
	public void add(Object key, Object value) {
		if (hash.contains(key)) {
			list.set((Integer)hash.get(key), value);
		} else {
			list.add(value);
			hash.put(key, list.count() - 1);
		}
	}

	public void clear() {
		list.clear();
		hash.clear();
	}

	public boolean contains(Object key) {
		return hash.contains(key);
	}

	public int count() {
		return list.count();
	}

	public Object get(Object key) {
		return hash.contains(key) ? getAt(((Integer)hash.get(key)).intValue()) : null;
	}

	public Object getAt(int index) {
		return list.get(index);
	}

	public Enumeration keys() {
		return hash.keys();
	}

	public void put(Object key, Object value) {
		add(key, value);
	}

	/**
	 * removeAt shifts later values left, so each key with a larger index is lowered by one. For
	 * keys a, b, c at 0, 1, 2, removing b moves c to 1.
	 */
	public void remove(Object key) {
		if (hash.contains(key)) {
			int index = ((Integer)hash.get(key)).intValue();
			list.removeAt(index);
			hash.remove(key);

			// Keys are gathered first and rewritten afterwards, so hash is not changed while its
			// keys are being enumerated.
			ArrayList toAdjust = new ArrayList();
			Enumeration e = hash.keys();
			while (e.hasMoreElements()) {
				Object k = e.nextElement();
				if (((Integer)hash.get(k)).intValue() > index) {
					toAdjust.add(k);
				}
			}

			for (int i = 0; i < toAdjust.size(); i++) {
				Object k = toAdjust.get(i);
				hash.put(k, ((Integer)hash.get(k)).intValue() - 1);
			}
		}
	}

	public Enumeration valueElements() {
		return list.elements();
	}

	/**
	 * Returns the internal sequence itself, which callers then share with this object.
	 */
	public Sequence values() {
		return list;
	}

}
