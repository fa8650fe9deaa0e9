/*
 * Declares a type that can hand out an Enumeration of its elements.
 */
package com.pelrizo.java.util;

import java.util.Enumeration;

public interface Enumerable
{
	Enumeration getEnumeration();
}
