/*
 * Extends java.util.Hashtable so that null values can be stored. put swaps a null value for a
 * shared NullObject sentinel, and get and containsValue turn that sentinel back into null. The int
 * overloads box the int into an Integer key, and the primitive put overloads box the value before
 * storing it.
 */
package com.pelrizo.java.util;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Enumeration;

public class Hashtable extends java.util.Hashtable implements Dictionary2
{
	protected static final long serialVersionUID = -3541630283899518308L;

	/**
	 * Shared sentinel standing for null in every instance; the inherited remove and elements, and
	 * value(), return it as is rather than null.
	 */
	private static NullObject nullObject = new NullObject();

	public Hashtable()
	{
		super();
	}

	public Hashtable(int initialCapacity)
	{
		super(initialCapacity);
	}

	public Hashtable(Dictionary2 initialValue)
	{
		super(initialValue.count());

		Enumeration keys = initialValue.keys();

		while (keys.hasMoreElements())
		{
			Object key = keys.nextElement();

			put(key, initialValue.get(key));
		}
	}

	/**
	 * Reading a table back replaces the static sentinel with the deserialized one for every
	 * Hashtable, which is why get also tests instanceof NullObject and not only identity.
	 */
	private void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException
	{
		stream.defaultReadObject();
		nullObject = (NullObject)stream.readObject();
	}

	private void writeObject(ObjectOutputStream stream) throws IOException
	{
		stream.defaultWriteObject();
		stream.writeObject(nullObject);
	}

	/**
	 * Tests keys, unlike the inherited contains, which tests values.
	 */
	public boolean contains(Object item)
	{
		return containsKey(item);
	}

	public synchronized boolean containsValue(Object value)
	{
		Enumeration values = elements();

		while (values.hasMoreElements())
		{
			Object element = values.nextElement();

			// A null query matches stored sentinels; any other value is compared with equals.
			if (value == null ? element instanceof NullObject : value.equals(element))
			{
				return true;
			}
		}

		return false;
	}

	public int count()
	{
		return size();
	}

	public Object get(int key)
	{
		return get(new Integer(key));
	}

	public Object get(Object key)
	{
		Object value = super.get(key);
		return (value == nullObject || value instanceof NullObject ? null : value);
	}

	/**
	 * A null dictionary is ignored, and keys already present are overwritten.
	 */
	public void merge(Dictionary2 dict)
	{
		if (dict != null)
		{
			Enumeration keys = dict.keys();

			while (keys.hasMoreElements())
			{
				Object key = keys.nextElement();
				put(key, dict.get(key));
			}
		}
	}

	/**
	 * The int is boxed into an Integer key, so put(5, v) and get(5) reach the same entry as the
	 * Integer 5.
	 */
	public Object put(int key, Object value)
	{
		return put(new Integer(key), value);
	}

	public Object put(Object key, double value)
	{
		return put(key, new Double(value));
	}

	public Object put(Object key, float value)
	{
		return put(key, new Float(value));
	}

	public Object put(Object key, int value)
	{
		return put(key, new Integer(value));
	}

	public Object put(Object key, long value)
	{
		return put(key, new Long(value));
	}

	public Object put(Object key, Object value)
	{
		return super.put(key, (value == null ? nullObject : value));
	}

	public Object put(Object key, boolean value)
	{
		return put(key, new Boolean(value));
	}

	public Object remove(int key)
	{
		return remove(new Integer(key));
	}
	
	public Enumeration value()
	{
		return elements();
	}

	/**
	 * Placeholder stored in place of null values.
	 */
	public static class NullObject implements Serializable
	{
		private static final long serialVersionUID = 2251927408049497161L;

		protected NullObject() { }
	}
}
