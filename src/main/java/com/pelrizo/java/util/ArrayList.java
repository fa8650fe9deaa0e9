/*
 * Wraps Vector in an index-based list API for the Sequence interface, so every add, insert, remove
 * and lookup ends in one of Vector's element methods. The primitive add overloads box their
 * argument and go through add(Object). The range methods and constructors copy from Sequences,
 * Enumerations or arrays one element at a time.
 */
package com.pelrizo.java.util;

import java.lang.reflect.Array;
import java.util.Enumeration;
import java.util.Vector;

public class ArrayList extends Vector implements Sequence
{
	protected static final long serialVersionUID = 3983989822165989979L;

	public ArrayList()
	{
		super();
	}

	public ArrayList(int initialCapacity)
	{
		super(initialCapacity);
	}

	/**
	 * Sizes the Vector to the source's count, then copies the element references in index order.
	 */
	public ArrayList(Sequence initialValue)
	{
		super(initialValue.count());

		for (int i = 0; i < initialValue.count(); i++)
			add(initialValue.get(i));
	}

	public ArrayList(Enumeration initialValue)
	{
		super();

		while (initialValue.hasMoreElements())
			add(initialValue.nextElement());
	}

	public ArrayList(Object[] initialValue)
	{
		super(initialValue.length);

		for (int i = 0; i < initialValue.length; i++)
			add(initialValue[i]);
	}

	public boolean add(double value)
	{
		return add(new Double(value));
	}

	public boolean add(float value)
	{
		return add(new Float(value));
	}

	public boolean add(int value)
	{
		return add(new Integer(value));
	}

	public boolean add(Object value)
	{
		addElement(value);
		return true;
	}

	public boolean add(boolean value)
	{
		return add(new Boolean(value));
	}

	public void addRange(Sequence collection)
	{
		for (int i = 0; i < collection.count(); i++)
			add(collection.get(i));
	}

	public void addRange(Enumeration collection)
	{
		while (collection.hasMoreElements())
			add(collection.nextElement());
	}

	/**
	 * Each row becomes one nested ArrayList element, so a 3x2 array adds three elements, not six.
	 */
	public void addRange(Object[][] range)
	{
		for (int i = 0; i < range.length; i++)
			add(new ArrayList(range[i]));
	}

	public void clear()
	{
		removeAllElements();
	}
	
	/**
	 * Shallow copy: a new list holding the same element references in the same order.
	 */
	public ArrayList clone()
	{
		ArrayList c = new ArrayList();
		
		for (int i = 0; i < size(); i++)
			c.add(this.get(i));
		
		return c;
	}

	public int count()
	{
		return size();
	}

	public Object get(int index)
	{
		return elementAt(index);
	}

	public Enumeration getEnumeration()
	{
		return elements();
	}

	/**
	 * Copies at most count elements from startIndex and stops at the end of the list; on a list of
	 * 5, getRange(3, 10) returns the elements at 3 and 4.
	 */
	public Sequence getRange(int startIndex, int count)
	{
		Sequence range = new ArrayList();
		int counter = 0;

		while (startIndex < size() && counter < count)
		{
			range.add(elementAt(startIndex++));
			counter++;
		}

		return range;
	}

	public void insert(int index, Object item)
	{
		insertElementAt(item, index);
	}

	public void insert(Integer index, Object item)
	{
		insert(index.intValue(), item);
	}

	/**
	 * Returns true whether or not the item was present.
	 */
	public boolean remove(Object item)
	{
		removeElement(item);
		return true;
	}

	public void removeAt(int index)
	{
		removeElementAt(index);
	}

	public void removeAt(Integer index)
	{
		removeAt(index.intValue());
	}

	/**
	 * Returns the item just stored, not the element it replaced.
	 */
	public Object set(int index, Object item)
	{
		setElementAt(item, index);
		return item;
	}

	public void sort()
	{
	}

	public Object[] toArray()
	{
		return toArray(new Object[size()]);
	}

	/**
	 * An array that is too short is replaced by a new one of the same component type; a longer one
	 * keeps its entries past size() unchanged.
	 */
	public Object[] toArray(Object[] items)
	{
		if (items.length < size())
			items = (Object[]) Array.newInstance(items.getClass().getComponentType(), size());

		for (int i = 0; i < size(); i++)
			items[i] = get(i);

		return items;
	}
}
