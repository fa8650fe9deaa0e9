/*
 * Acts as a closed set of comparison constants that register every accepted spelling in one shared
 * lookup table while the class initializes. Parsing normalizes the incoming text and looks it up
 * there, returning the one shared constant. Callers can therefore compare with ==, and aliases
 * such as LIKE or DEFAULT are the very same objects as CONTAINS and EQUAL.
 */
package com.pelrizo.more.util.java.rules;

import java.util.HashMap;

/**
 * Comparisons of a ColumnRule, compared by reference. AbstractSqlDialect.buildWhere gives the SQL
 * of each. Some constants are other names for the same comparison: the query types DEFAULT, TEXT,
 * FIELD_SPECIFIC and REFERENCE are the comparisons of the generic field, of text fields ("like")
 * and of reference fields ("in").
 */
public class ComparisonType {
	/**
	 * Symbols and names, lower case and without '_', to the comparison they stand for.
	 */
	private static final HashMap<String, ComparisonType> texts = new HashMap<String, ComparisonType>();
	
	/**
	 * Constants register themselves in texts as they are built. This works only because texts is
	 * declared above them, since static fields initialize in textual order.
	 */
	public static final ComparisonType EQUAL = new ComparisonType("=", "equal", "equals", "valueequal", "default");
	public static final ComparisonType NOT_EQUAL = new ComparisonType("!=", "notequal");
	public static final ComparisonType EQUAL_IF_NOT_EMPTY = new ComparisonType("equalifnotempty");
	public static final ComparisonType EQUAL_COLUMN = new ComparisonType("equalcolumn");
	public static final ComparisonType NOT_EQUAL_COLUMN = new ComparisonType("notequalcolumn", "attributenotequal");
	public static final ComparisonType GREATER = new ComparisonType(">", "greater", "greaterthan");
	public static final ComparisonType LESS = new ComparisonType("<", "less", "lessthan");
	public static final ComparisonType GREATER_OR_EQUAL = new ComparisonType(">=", "greaterorequal");
	public static final ComparisonType LESS_OR_EQUAL = new ComparisonType("<=", "lessorequal");
	public static final ComparisonType CONTAINS = new ComparisonType("contains", "like", "text", "fieldspecific");
	public static final ComparisonType CONTAINS_WORDS = new ComparisonType("containswords");
	public static final ComparisonType NOT_CONTAINS = new ComparisonType("notcontains");
	public static final ComparisonType STARTS_WITH = new ComparisonType("startswith");
	public static final ComparisonType ENDS_WITH = new ComparisonType("endswith");
	public static final ComparisonType IN = new ComparisonType("in", "reference");
	public static final ComparisonType NOT_IN = new ComparisonType("notin");
	
	/**
	 * Aliases hold the same instances, so they add no entries to texts and compare == to their
	 * targets.
	 */
	public static final ComparisonType EQUALS = EQUAL;
	public static final ComparisonType VALUE_EQUAL = EQUAL;
	public static final ComparisonType DEFAULT = EQUAL;
	public static final ComparisonType ATTRIBUTE_NOT_EQUAL = NOT_EQUAL_COLUMN;
	public static final ComparisonType GREATER_THAN = GREATER;
	public static final ComparisonType LESS_THAN = LESS;
	public static final ComparisonType LIKE = CONTAINS;
	public static final ComparisonType TEXT = CONTAINS;
	public static final ComparisonType FIELD_SPECIFIC = CONTAINS;
	public static final ComparisonType REFERENCE = IN;
	
	private final String symbol;
	
	/**
	 * The first text is the symbol that toString gives; all are accepted by fromSymbol.
	 */
	private ComparisonType(String... symbolAndNames) {
		// The first text becomes the symbol: "=" for EQUAL and "equalifnotempty" for
		// EQUAL_IF_NOT_EMPTY.
		this.symbol = symbolAndNames[0];
		// A text given to two constants would map to the one built later; every text here is
		// distinct.
		for (String text : symbolAndNames) texts.put(text, this);
	}
	
	/**
	 * Reads a symbol or a name in any case, with or without '_', e.g. "=", "IN", "equal_if_not_empty".
	 * Unknown text or null gives null.
	 */
	public static ComparisonType fromSymbol(String text) {
		// Trims, lower-cases and drops '_' before the lookup, so " Not_Equal " becomes "notequal"
		// and gives NOT_EQUAL. Stored texts have no '_' or upper case, so they already have this
		// form.
		return text == null ? null : texts.get(text.trim().toLowerCase().replace("_", ""));
	}
	
	public static ComparisonType fromName(String name) {
		return fromSymbol(name);
	}
	
	public static ComparisonType parse(String text) {
		return fromSymbol(text);
	}
	
	/**
	 * Also true for text that fromSymbol reads as this comparison, such as a Filter's getType().
	 */
	@Override
	public boolean equals(Object other) {
		// A String is parsed first, so EQUAL equals "=", "Equals" and "default".
		return other == this || (other instanceof String && fromSymbol((String)other) == this);
	}
	
	@Override
	public int hashCode() {
		return symbol.hashCode();
	}
	
	@Override
	public String toString() {
		return symbol;
	}
}
