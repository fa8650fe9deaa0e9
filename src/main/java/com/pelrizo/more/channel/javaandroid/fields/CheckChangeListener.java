/*
 * Forwards checkbox changes to the owning SelectField's update, but skips them while the field
 * sets the checked items itself.
 */
package com.pelrizo.more.channel.javaandroid.fields;

import android.widget.CompoundButton;

class CheckChangeListener implements CompoundButton.OnCheckedChangeListener
{
	CheckChangeListener(SelectField owner)
	{
		this.owner=owner;
	}
	final SelectField owner;
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
	{
		if (!owner.updatingView)
		{
			owner.update();
		}
	}	
}
