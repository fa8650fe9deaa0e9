package com.pelrizo.more.util.java;

/**
 * Supplies a value on request
 * 
 */
public interface ValueSupplier {

	/**
	 * Returns the value to supply. The interface places no rule on null.
	 */
	Object getValue();
}
