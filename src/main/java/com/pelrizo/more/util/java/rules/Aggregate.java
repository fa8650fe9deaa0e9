/*
 * Plain holder with public fields, set by the constructor and free to change later; nothing checks
 * the operation name or the value text.
 */
package com.pelrizo.more.util.java.rules;

/**
 * An aggregate of QueryRules: the operation (sum, avg, max, min or count) over value, an attribute
 * or an expression in parentheses, written to the output column resultName.
 */
public class Aggregate {
	public String operation;
	public String value;
	public String resultName;
	
	public Aggregate(String operation, String value, String resultName) {
		this.operation = operation;
		this.value = value;
		this.resultName = resultName;
	}
}
