/*
 * Holds a comparison sign, the deciding column name and its criteria index.
 */
package com.pelrizo.more.util.java;

public class ComparisonResult{
	public int result;
	public String key;
	public int index;
	
	public ComparisonResult(int i, String k, int j){
		result = i;
		key = k;
		index = j;
	}
}
