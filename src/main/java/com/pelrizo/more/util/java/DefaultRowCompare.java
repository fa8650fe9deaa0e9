/*
 * RowCompare that delegates to DataUtil.compareRows, comparing column values in criteria order
 * until one differs.
 */
package com.pelrizo.more.util.java;

import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.java.util.Sequence;

final class DefaultRowCompare implements RowCompare {
	@Override
	public ComparisonResult compare(Dictionary2 set1,Dictionary2 set2, Sequence searchCriteria) {
		return DataUtil.compareRows(set1, set2, searchCriteria);
	}
}
