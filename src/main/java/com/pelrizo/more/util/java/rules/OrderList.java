/*
 * Keeps Orders in a list whose index is the sort priority. add appends at the lowest priority, and
 * insert places an order before the one at that index. Lookups and removal match attributes with
 * equals and skip orders that have no attribute.
 */
package com.pelrizo.more.util.java.rules;

import com.pelrizo.java.util.ArrayList;
import com.pelrizo.java.util.Sequence;

/**
 * Orders in priority order. The same attribute may appear twice; AbstractSqlDialect uses the
 * first.
 */
public class OrderList {
	private ArrayList list = new ArrayList();
	
	public void add(Order order) {
		list.add(order);
	}
	
	public void add(String attribute, int direction) {
		add(new Order(attribute, direction));
	}
	
	public void insert(int index, Order order) {
		list.insert(index, order);
	}
	
	public void insert(int index, String attribute, int direction) {
		insert(index, new Order(attribute, direction));
	}
	
	/**
	 * Removes every order on this attribute.
	 */
	public void remove(String attribute) {
		// Walks backwards so that removeAt does not shift the entries still to be visited;
		// remove(null) removes nothing.
		for (int i = list.count() - 1; i >= 0; i--) {
			if (get(i).getAttribute() != null && get(i).getAttribute().equals(attribute))
				list.removeAt(i);
		}
	}
	
	public Order get(int index) {
		return (Order)list.get(index);
	}
	
	/**
	 * The first order on this attribute, or null.
	 */
	public Order get(String attribute) {
		// A null attribute finds nothing, since orders without one are skipped and equals is
		// called on the stored attribute.
		for (int i = 0; i < list.count(); i++) {
			if (get(i).getAttribute() != null && get(i).getAttribute().equals(attribute))
				return get(i);
		}
		
		return null;
	}
	
	public int getCount() {
		return list.count();
	}
	
	public int size() {
		return list.count();
	}
	
	public Sequence getList() {
		return list;
	}
	
	/**
	 * The orders are cloned too, so inverting one in the copy leaves this list as it was.
	 */
	@Override
	public OrderList clone() {
		OrderList copy = new OrderList();
		
		for (int i = 0; i < list.count(); i++)
			copy.add((Order)get(i).clone());
		
		return copy;
	}
}
