/*
 * Forwards radio button changes to the owning SelectField's update, but ignores those raised while
 * the field sets the checked button itself.
 */
package com.pelrizo.more.channel.javaandroid.fields;

import android.widget.RadioGroup;

class RadioChangeListener implements RadioGroup.OnCheckedChangeListener
{
	RadioChangeListener(SelectField owner)
	{
		this.owner=owner;
	}
	final SelectField owner;
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) 
	{
		if (!owner.updatingView)
		{
			owner.update();
		}
	}
}
