/*
 * Declares a callback that receives one object and returns nothing.
 */
package com.pelrizo.java.util;

public interface Consumer
{
	void accept(Object o);
}
