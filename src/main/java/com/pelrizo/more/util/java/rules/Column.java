/*
 * Holds its three texts in public fields with no checks.
 */
package com.pelrizo.more.util.java.rules;

/**
 * A group-by column of QueryRules: the attribute, or an expression in parentheses, and the name
 * of the output column.
 */
public class Column {
	public String name;
	public String alias;
	/**
	 * The heading shown for the column; starts as the alias.
	 */
	public String label;
	
	public Column(String name, String alias) {
		this.name = name;
		this.alias = alias;
		// The label is copied from the alias only here, so changing the alias later leaves the
		// label as it was.
		this.label = alias;
	}
}
