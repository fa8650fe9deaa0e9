/*
 * Handles the Delete context menu item: for an enabled field it clears the displayed value and the
 * source FormField's value and returns true to consume the click; otherwise it returns false.
 */
package com.pelrizo.more.channel.javaandroid.fields.controls;

import android.view.MenuItem;

class DeleteItemClickListener implements MenuItem.OnMenuItemClickListener
{
	final FieldContextMenuListener menuListener;
	
	DeleteItemClickListener(FieldContextMenuListener f)
	{
		this.menuListener = f;
	}
	
	@Override
	public boolean onMenuItemClick(MenuItem item) 
	{
		boolean processed = false;
		
		if(this.menuListener.field.isEnabled()) 
		{ 
			this.menuListener.field.setValue(null);
			
			if(this.menuListener.field.source != null)
			{ 
				this.menuListener.field.source.setValue(null);
			}
			
			processed = true;
		}
		
		return processed;
	}
}
