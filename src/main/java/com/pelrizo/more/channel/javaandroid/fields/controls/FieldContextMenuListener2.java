/*
 * Builds the context menu of an optional ClickableField. The menu has one item, labelled by
 * resolving the "Delete" resource key, and clicking it clears the field. This listener holds both
 * the field and its FieldControl so that ClearMenuItemListener can reach them through its owner.
 */
package com.pelrizo.more.channel.javaandroid.fields.controls;

import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;

import com.pelrizo.more.channel.javaandroid.fieldviews.FieldControl;
import com.pelrizo.more.util.java.presentation.ResourceManager;

class FieldContextMenuListener2 implements View.OnCreateContextMenuListener {
	
	final ClickableField field;
	final FieldControl value;
	
	FieldContextMenuListener2(ClickableField field, FieldControl value) {
		this.field = field;
		this.value = value;
	}
	
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        MenuItem mi = menu.add(ResourceManager.resolveKey("Delete"));
        // A fresh click listener is attached each time the menu is built, sharing this owner's
        // field and value.
        mi.setOnMenuItemClickListener(new ClearMenuItemListener(this));
    }
	
}
