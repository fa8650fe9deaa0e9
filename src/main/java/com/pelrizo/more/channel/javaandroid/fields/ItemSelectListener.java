/*
 * Passes spinner selections to the owning SelectField's update, but skips those raised while the
 * field sets the selection itself (updatingView). Clearing the selection does nothing.
 */
package com.pelrizo.more.channel.javaandroid.fields;

import android.view.View;
import android.widget.AdapterView;

class ItemSelectListener implements AdapterView.OnItemSelectedListener
{
	ItemSelectListener(SelectField owner)
	{
		this.owner=owner;
	}
	final SelectField owner;
	@Override
	public void onItemSelected(AdapterView parent, View view, int position, long id) 
	{
		if (!owner.updatingView)
		{
			owner.update();
		}
	}
	@Override
	public void onNothingSelected(AdapterView parent) 
	{			
	}
}
