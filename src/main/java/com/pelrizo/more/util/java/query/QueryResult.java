/*
 * Holds a record sequence paired with a total count, which may exceed the number of records when
 * the result is one page. The no-argument form is empty with total 0.
 */
package com.pelrizo.more.util.java.query;

import com.pelrizo.java.util.ArrayList;
import com.pelrizo.java.util.Sequence;

/**
 * Result set together with the total count (for pagination).
 * 
 */
public class QueryResult {
	private final Sequence records;
	private final int total;
	
	public QueryResult() {
		this(new ArrayList(0));
	}
	
	public QueryResult(Sequence results) {
		// The total defaults to the number of records, so results must be non-null here.
		this(results, results.count());
	}
	
	public QueryResult(Sequence results, int count) {
		records = results;
		total = count;
	}
	
	public Sequence getRecords(){
		return records;
	}
	
	public int getTotalCount(){
		return total;
	}
}
