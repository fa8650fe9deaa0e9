/*
 * Consumer that passes each accepted dictionary to the owning list field as a row update; any
 * other object type fails the cast.
 */
package com.pelrizo.more.channel.javaandroid.fields;

import com.pelrizo.java.util.Consumer;
import com.pelrizo.java.util.Dictionary2;

class FormCallback implements Consumer
{
    final AbstractListField owner;

    FormCallback(AbstractListField _owner)
    {
        super();
        owner = _owner;
    }

	@Override
	public void accept(final Object object)
	{
		this.owner.updateRow((Dictionary2) object);
	}
    
}
