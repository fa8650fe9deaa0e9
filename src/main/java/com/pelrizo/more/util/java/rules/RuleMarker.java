/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.pelrizo.more.util.java.rules;

class RuleMarker {
	
}
