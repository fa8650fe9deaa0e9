/*
 * Contract for a list row that ContainerGridAdapter.getView sets up with fields, loading and empty
 * flags, a container binding and a RequestState value before calling refreshRow.
 */
package com.pelrizo.more.channel.javaandroid.fields.controls.adapters;

import com.pelrizo.java.util.Sequence;
import com.pelrizo.more.channel.javaandroid.fields.legacy.SearchableListField;

public interface RowView {
	public void setRowValue(Object obj);

	public Object getRowValue();

	public boolean isSelectable();

	public boolean isEmpty();

	public void setEmpty(boolean empty);

	public boolean isLoading();

	public void setLoading(boolean loading);

	public void setFields(Sequence fields);

	public Sequence getFields();

	public void bind(SearchableListField container, boolean hasSelection);

	public void refreshRow();
}
