/*
 * Consumer that the click listener hands to the create dialog; it adds each accepted values
 * dictionary as a new row of that listener's list field.
 */
package com.pelrizo.more.channel.javaandroid.fields;

import com.pelrizo.java.util.Consumer;
import com.pelrizo.java.util.Dictionary2;

class DialogCallback implements Consumer
{
    final ShowDialogClickListener owner;

    DialogCallback(final ShowDialogClickListener _owner)
    {
        super();
        owner = _owner;
    }

	@Override
	public void accept(Object object)
	{
		this.owner.owner.addRow((Dictionary2) object);
	}
    
}
