/*
 * Declares a public class with no fields, methods or explicit constructors.
 */
package com.pelrizo.java.util;

public class EmptyMarker {
}
