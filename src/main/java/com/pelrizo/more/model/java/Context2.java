/*
 * Abstract base with no members, taken as source by the constant classes.
 */
package com.pelrizo.more.model.java;

public abstract class Context2 {
	
	public Context2() {}
	
}
