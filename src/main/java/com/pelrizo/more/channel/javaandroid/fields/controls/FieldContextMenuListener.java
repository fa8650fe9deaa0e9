/*
 * Adds one item, labeled with the resolved "Delete" resource key, to a DateTimeField's context
 * menu and wires it to DeleteItemClickListener, which reaches the field back through this
 * listener.
 */
package com.pelrizo.more.channel.javaandroid.fields.controls;

import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;

import com.pelrizo.more.util.java.presentation.ResourceManager;

class FieldContextMenuListener implements View.OnCreateContextMenuListener
{
	final DateTimeField field;

	FieldContextMenuListener(DateTimeField field)
	{
		this.field = field;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,ContextMenu.ContextMenuInfo menuInfo)
	{
		MenuItem item = menu.add(ResourceManager.resolveKey("Delete"));
        item.setOnMenuItemClickListener(new DeleteItemClickListener(this));
    }
}
