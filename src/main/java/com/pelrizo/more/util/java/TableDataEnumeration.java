/*
 * Enumerates the entries of table by index, from 0 up to its count at each check, so entries added
 * during enumeration are also returned.
 */
package com.pelrizo.more.util.java;

import java.util.Enumeration;

class TableDataEnumeration implements Enumeration{
	public TableDataEnumeration (final TableData _data, final TableData _table){
		this.data = _data;
		this.table	= _table;
		this.index = 0;
	}

	public boolean hasMoreElements (){
		return (this.index < this.table.count());
	}

	public Object nextElement (){
		final Object value = this.table.get (this.index);
		this.index ++;
		return (value);
	}

	private final TableData	table;

	private int				index;

	final TableData data;
}
