package com.pelrizo.more.util.java;

import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.java.util.Sequence;

/**
 * Compares two rows under a list of sort columns
 * 
 */
public interface RowCompare {
	/**
	 * The returned index selects the SortColumn whose direction sortRows applies.
	 */
	public ComparisonResult compare(Dictionary2 context1,Dictionary2 context2, Sequence searchCriteria);
}
