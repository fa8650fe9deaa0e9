/*
 * Declares access to a named object's attribute map and its name.
 */
package com.pelrizo.java.util;

import java.util.HashMap;

public interface Attributed
{
	HashMap getAttributes();
	
	String  getName();
}
