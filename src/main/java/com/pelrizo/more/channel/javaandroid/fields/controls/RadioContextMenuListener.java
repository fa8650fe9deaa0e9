/*
 * Set on every radio button of a RadioFieldGroup, this listener handles context menu creation by
 * adding no entries.
 */
package com.pelrizo.more.channel.javaandroid.fields.controls;

import android.view.ContextMenu;
import android.view.View;

class RadioContextMenuListener implements View.OnCreateContextMenuListener {
	
	final RadioFieldGroup owner;
	
	RadioContextMenuListener(RadioFieldGroup owner) {
		this.owner = owner;
	}
    
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		// no context menu entries for radio buttons
	}
	
}
