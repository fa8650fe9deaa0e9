/*
 * Adds only an on/off flag to Term. The flag is a field, not a dictionary entry, so it is not
 * among the keys the term holds.
 */
package com.pelrizo.more.util.java.rules;

/**
 * A condition or a list of conditions. Inactive filters stay in their list but are left out of
 * the query.
 */
public abstract class Filter extends Term {
	private boolean active = true;
	
	protected Filter(String attribute, String type, Object value) {
		super(attribute, type, value);
	}
	
	public boolean getActive() {
		return active;
	}
	
	public void setActive() {
		this.active = true;
	}
	
	public void setInactive() {
		this.active = false;
	}
}
