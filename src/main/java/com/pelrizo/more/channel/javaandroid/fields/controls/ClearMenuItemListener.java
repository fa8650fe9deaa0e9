/*
 * Handles the "Delete" context menu item of a ClickableField by clearing both the text it shows
 * and its FieldControl value.
 */
package com.pelrizo.more.channel.javaandroid.fields.controls;

import android.view.MenuItem;

class ClearMenuItemListener implements MenuItem.OnMenuItemClickListener {
	
	final FieldContextMenuListener2 owner;
	
	ClearMenuItemListener(FieldContextMenuListener2 owner) {
		this.owner = owner;
	}
	
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // On a disabled field nothing is cleared, and returning false leaves the click unconsumed.
        if(owner.field.isEnabled()) {
            owner.field.setText(null);
            owner.value.setValue(null);
            return true;
        }
        else return false;
    }
	
}
