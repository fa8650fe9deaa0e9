/*
 * Keeps the comparison only as text in the term's dictionary and converts it on each read and
 * write.
 */
package com.pelrizo.more.util.java.rules;

/**
 * Compares one attribute with a value. The comparison is kept as its symbol under "type", so
 * getType gives the text that ComparisonType.fromSymbol reads back.
 */
public class ColumnRule extends Filter {
	
	public ColumnRule(String attribute, ComparisonType type, Object value) {
		// The type goes in as null here and is then set from the comparison, so a null comparison
		// leaves the type null.
		super(attribute, null, value);
		setComparison(type);
	}
	
	public ComparisonType getComparisonType() {
		return ComparisonType.fromSymbol(getType());
	}
	
	public void setComparison(ComparisonType type) {
		put("type", type == null ? null : type.toString());
	}
	
	public void setValue(Object value) {
		put("value", value);
	}
}
