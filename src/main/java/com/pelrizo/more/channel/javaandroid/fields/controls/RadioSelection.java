/*
 * Fills a radio group with the inherited item buttons, gives each one the group's enabled state,
 * and checks the first one by its view id.
 */
package com.pelrizo.more.channel.javaandroid.fields.controls;

import android.content.Context;
import android.widget.RadioButton;

class RadioSelection extends RadioFieldGroup
{

	public RadioSelection(Context context)
	{
		super(context);
	}

	@Override
	public void setRenderType(String type)
	{
		for (int i = 0; i < items.count(); i++)
		{
			RadioButton optionControl = (RadioButton) items.get(i);
			optionControl.setEnabled(isEnabled());
			addView(optionControl);
			if (i == 0)
			{
				// The first button is checked only after it has been added to the group; an empty
				// item list leaves nothing checked.
				check(optionControl.getId());
			}
		}
	}
}
