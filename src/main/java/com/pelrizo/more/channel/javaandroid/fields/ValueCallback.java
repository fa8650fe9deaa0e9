/*
 * Consumer that adds each accepted dictionary as a new row of the list field passed at
 * construction; other types fail the cast.
 */
package com.pelrizo.more.channel.javaandroid.fields;

import com.pelrizo.java.util.Consumer;
import com.pelrizo.java.util.Dictionary2;

class ValueCallback implements Consumer
{
    final AbstractListField owner;

    ValueCallback(final AbstractListField listField)
    {
        super();
        this.owner = listField;
    }

	@Override
	public void accept(Object object)
	{
		this.owner.addRow((Dictionary2) object);
	}
    
}
