/*
 * Horizontal section list that renders each item through a child of its first field. It keeps one
 * child per index so repeated renders reuse it, and the cache is replaced with an empty one on
 * detach, before create and on reset.
 */
package com.pelrizo.more.channel.javaandroid.fields;

import android.view.View;

import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.java.util.Hashtable;
import com.pelrizo.more.channel.javaandroid.fieldviews.FieldControl;

public class HorizontalListField extends HorizontalSectionList
{
	protected Dictionary2 rowCache;
	
	public HorizontalListField()
	{
	}
	
	
	@Override
	public void detach()
	{
		super.detach();
		rowCache = new Hashtable();
	}
	
	@Override
	public String getDisplayName()
	{
		return resolveKey("hListLayout");
	}

	@Override
	public void onBeforeCreate()
	{
		super.onBeforeCreate();
		rowCache = new Hashtable();
	}
	

	@Override
	public void reset()
	{
		rowCache = new Hashtable();
		super.reset();
	}
	
	@Override
	protected View createItemView(int index, Dictionary2 event, Dictionary2 params)
	{
		// add index
		event.put("listIndex", index);

		FieldControl field;
		// A new index builds its child once; later calls only set the row's value on it.
		if (!rowCache.contains(index))
		{
			field = ((FieldControl)getFields().get(0)).instantiateChild(2, params);
			rowCache.put(index, field);
		}
		else
		{
			field = (FieldControl)rowCache.get(index);
		}

		field.setValue(event);
		
		return field.getContainer();
	}

}
