/*
 * Per-child tag that records an item's adapter index, its section, and whether it is a section
 * header.
 */
package com.pelrizo.more.channel.javaandroid.fields.controls;

public class ListItemTag{
	final MultipleOrientationListView listView;
	
	public int index;
	public int section;
	public boolean sectionHeader;
	
	protected ListItemTag(MultipleOrientationListView listView){
		this.listView = listView;
		this.sectionHeader = false;
	}
}
