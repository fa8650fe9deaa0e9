/*
 * Stores the three parts as dictionary entries rather than fields, so every subclass reads and
 * writes them through get and put under the same keys.
 */
package com.pelrizo.more.util.java.rules;

import com.pelrizo.java.util.Hashtable;

/**
 * One filter or order of a QueryRules. The term is itself the dictionary that QueryRules.writeTo
 * reads, holding the keys "field", "type" and "value".
 */
public abstract class Term extends Hashtable {
	
	/**
	 * All three keys are written even when their value is null.
	 */
	protected Term(String attribute, String type, Object value) {
		put("field", attribute);
		put("type", type);
		put("value", value);
	}
	
	public String getAttribute() {
		// The field entry is cast to String, so it must hold text.
		return (String)get("field");
	}
	
	/**
	 * The comparison symbol of a ColumnRule, "AND" or "OR" for a FilterList, "ORDER" for an Order.
	 */
	public String getType() {
		return (String)get("type");
	}
	
	public Object getValue() {
		return get("value");
	}
	
	/**
	 * The stored value as text, or null. For an Order this is "ASC" or "DESC".
	 */
	public String getStringValue() {
		Object value = get("value");
		return value == null ? null : value.toString();
	}
}
