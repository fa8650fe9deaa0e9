/*
 * Shows a vertical group of check boxes built from the inherited items. It checks every box whose
 * label matches one of the given names, and reads back the labels of the checked boxes. A single
 * selected item goes through the same name-matching path as a list of names.
 */
package com.pelrizo.more.channel.javaandroid.fields.controls;

import android.content.Context;
import android.widget.CheckBox;

import java.util.ArrayList;

class CheckBoxSelection extends CheckBoxGroup
{

	public CheckBoxSelection(Context context)
	{
		super(context);
		setOrientation(VERTICAL);
	}

	@Override
	public void setSelectedItem(Object itemName)
	{
		// Wraps the single name in a one-element array so checkItems can handle it like a
		// multi-selection; a non-String argument throws ClassCastException.
		String[] strings = new String[1];
		strings[0] = (String) itemName;
		checkItems((Object) strings);
	}

	@Override
	public void setRenderType(String type)
	{
		for (int i = 0; i < items.count(); i++)
		{
			CheckBox optionControl = (CheckBox) items.get(i);
			optionControl.setEnabled(isEnabled());
			optionControl.setSelected(i == 0);
			addView(optionControl);
		}
	}

	public void checkItems(Object optionsNames)
	{
		String[] names = (String[]) optionsNames;

		for (String name : names)
		{
			for (int i = 0; i < getChildCount(); i++)
			{
				CheckBox checkBox = (CheckBox) getChildAt(i);
				// Matching is exact text equality, and every box with that label is checked; boxes
				// that are not named keep their current state and are not cleared.
				if (checkBox.getText().toString().equals(name))
				{
					checkBox.setChecked(true);
				}
			}
		}
	}

	public ArrayList getCheckedTexts()
	{
		int count = getChildCount();
		// With no children this returns null rather than an empty list.
		ArrayList list = (count > 0) ? new ArrayList() : null;
		for (int i = 0; i < count; i++)
		{
			CheckBox checkBox = (CheckBox) getChildAt(i);
			if (checkBox.isChecked())
			{
				list.add(checkBox.getText().toString());
			}
		}
		return list;
	}

}
