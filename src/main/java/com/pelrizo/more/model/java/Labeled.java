/*
 * Single-method contract for types that supply a label string.
 */
package com.pelrizo.more.model.java;

public interface Labeled
{
	public abstract String getLabel();
}
