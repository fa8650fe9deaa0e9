/*
 * Holds the mutable text position shared by the recursive parse methods of QueryRules.
 */
package com.pelrizo.more.util.java.rules;

class ParseCursor{
	final QueryRules owner;
	
	public int value;
	
	ParseCursor(QueryRules ownerInstance){
		this.owner = ownerInstance;
	}
}
