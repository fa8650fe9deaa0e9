/*
 * Builds each row from the first field as a template, caches one instance per row index and
 * refills it with that row's data on every bind.
 */
package com.pelrizo.more.channel.javaandroid.fields;

import android.view.View;

import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.java.util.Hashtable;
import com.pelrizo.more.channel.javaandroid.fieldviews.FieldControl;

/**
 * Vertical list whose rows are instances of its first field, one cached per row index; the
 * vertical counterpart of HorizontalListField.
 */
public class ListLayout extends SectionedListBase
{
	protected Dictionary2 rowCache = new Hashtable();

	@Override
	public String getDisplayName()
	{
		return resolveKey("listLayout");
	}

	@Override
	public void detach()
	{
		// Replacing the cache on detach makes the next attach build new row fields.
		rowCache = new Hashtable();
		super.detach();
	}

	@Override
	protected View createItemView(int index, Dictionary2 event, Dictionary2 params)
	{
		// The index is written into the row data itself, so the row field receives its position
		// along with its values.
		event.put("listIndex", index);

		FieldControl field = (FieldControl)rowCache.get(index);
		if (field == null)
		{
			// Only index 0 of getFields serves as the template.
			field = ((FieldControl)getFields().get(0)).instantiateChild(2, params);
			rowCache.put(index, field);
		}

		field.setValue(event);

		return field.getContainer();
	}
}
