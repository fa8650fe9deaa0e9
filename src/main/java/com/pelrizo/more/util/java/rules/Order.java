/*
 * Keeps the direction only as text and converts it on each read.
 */
package com.pelrizo.more.util.java.rules;

/**
 * Sorts by one attribute. Direction 0 is ascending and 1 descending; it is stored as "ASC" or
 * "DESC" under "value", with type "ORDER", the form QueryRules.addFromEntries reads back.
 */
public class Order extends Term {
	
	public Order(String attribute, int direction) {
		// Only 1 gives "DESC"; 0 or any other number gives "ASC".
		super(attribute, "ORDER", direction == 1 ? "DESC" : "ASC");
	}
	
	public int getDirection() {
		// Any stored value other than "DESC" reads as 0, ascending.
		return "DESC".equals(get("value")) ? 1 : 0;
	}
	
	/**
	 * The direction as an Integer, 0 or 1.
	 */
	@Override
	public Object getValue() {
		return Integer.valueOf(getDirection());
	}
	
	public void invert() {
		put("value", getDirection() == 1 ? "ASC" : "DESC");
	}
	
	public void toggleDirection() {
		invert();
	}
}
