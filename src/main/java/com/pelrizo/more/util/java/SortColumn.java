/*
 * Names a row column to sort by and whether ascending.
 */
package com.pelrizo.more.util.java;

public class SortColumn {
	
	public String name;
	public boolean ascending;
	
	public SortColumn(String n, boolean asc){
		name = n;
		ascending = asc;
	}
}
