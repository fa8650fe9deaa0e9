/*
 * Holds its child filters in its own list beside the inherited dictionary, which keeps only a null
 * field, the AND/OR type and a null value. The add overloads wrap attribute, comparison and value
 * into a ColumnRule. remove works only on direct children, while clone copies each child through
 * that child's own clone.
 */
package com.pelrizo.more.util.java.rules;

import java.util.Enumeration;

import com.pelrizo.java.util.ArrayList;
import com.pelrizo.java.util.Sequence;

/**
 * Filters joined by AND (type 0) or OR (type 1). getType gives "AND" or "OR", which
 * AbstractSqlDialect uses as the delimiter. size, isEmpty and elements work on the filters, not
 * on the dictionary keys.
 */
public class FilterList extends Filter {
	private ArrayList list = new ArrayList();
	
	public FilterList() {
		this(0);
	}
	
	public FilterList(int type) {
		// Type 1 gives "OR"; any other number, 2 included, gives "AND".
		super(null, type == 1 ? "OR" : "AND", null);
	}
	
	public void add(Filter filter) {
		list.add(filter);
	}
	
	public void add(String attribute, ComparisonType type, Object value) {
		add(new ColumnRule(attribute, type, value));
	}
	
	public void add(String attribute, String symbol, Object value) {
		// An unknown symbol becomes a null comparison, so the rule stores a null type.
		add(attribute, ComparisonType.fromSymbol(symbol), value);
	}
	
	public void addEqual(String attribute, Object value) {
		add(attribute, ComparisonType.EQUAL, value);
	}
	
	/**
	 * Removes every direct child ColumnRule on this attribute with this comparison.
	 */
	public void remove(String attribute, ComparisonType type) {
		// Walks backwards so that removeAt does not shift the entries still to be visited.
		for (int i = list.count() - 1; i >= 0; i--) {
			if (list.get(i) instanceof ColumnRule) {
				ColumnRule rule = (ColumnRule)list.get(i);
				
				// Nested FilterLists are not searched, and a null attribute removes nothing.
				if (rule.getComparisonType() == type && attribute != null && attribute.equals(rule.getAttribute()))
					list.removeAt(i);
			}
		}
	}
	
	public Filter get(int index) {
		return (Filter)list.get(index);
	}
	
	public int getCount() {
		return list.count();
	}
	
	@Override
	public int size() {
		return list.count();
	}
	
	@Override
	public boolean isEmpty() {
		return list.count() == 0;
	}
	
	@Override
	public Enumeration elements() {
		return list.elements();
	}
	
	public Sequence getList() {
		return list;
	}
	
	/**
	 * Children are cloned too, so changing the copy leaves this list as it was.
	 */
	@Override
	public FilterList clone() {
		FilterList copy = (FilterList)super.clone();
		
		copy.list = new ArrayList();
		for (int i = 0; i < list.count(); i++)
			copy.list.add(get(i).clone());
		
		return copy;
	}
	
	/**
	 * The inherited toString relies on size() counting the keys, which it does not here.
	 */
	@Override
	public String toString() {
		// Prints the type followed by the list, for example "AND" then the list's own text.
		return getType() + list;
	}
}
