/*
 * Operations SelectField needs from each of its controls: adding items, reading and setting the
 * selection, showing an error and choosing a layout.
 */
package com.pelrizo.more.channel.javaandroid.fields;

public interface SelectionView 
{
	void setError(String errorMessage);
	Object getSelectedItems();
	void setSelectedItem(Object value);
	void addItem(Object value);
	void setRenderType(String value);
}
