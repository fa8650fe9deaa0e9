/*
 * Chains submenus in the same way as ActionModeCallback, but through the AppCompat action mode,
 * started from the activity rather than from a view. When a clicked id has a registered submenu,
 * that child starts with the captured selection and this as its parent. Unlike the framework
 * version, it neither finishes the current mode nor restores the selection itself. A child
 * destroyed without a switch starts a clone of its parent; any other destroy reports the menu
 * hidden.
 */
package com.pelrizo.more.channel.javaandroid.fields.controls.actionmode;

import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.pelrizo.more.channel.javaandroid.fields.controls.RichEditText;

public class SupportActionModeCallback extends MenuActionMode implements
		android.support.v7.view.ActionMode.Callback {

	AppCompatActivity activity = null;

	
	
	public SupportActionModeCallback(AppCompatActivity activity,
			int menuResId, RichEditText input, ActionModeListener listener) {
		super(menuResId, input, listener);

		this.activity = activity;
		
	}

	@Override
	public boolean onActionItemClicked(android.support.v7.view.ActionMode mode,
			MenuItem item) {
		

		// Cleared on each click, so the parent is reopened only after a dismissal and not after a
		// submenu switch.
		itemClicked = false;
		
		//if the item is an action mode switch to it and dont respond for now
		MenuActionMode menuMode = (MenuActionMode) submenus.get(item.getItemId()); 
		
		if(menuMode != null){
			
			itemClicked = true;
			
			menuMode.setSelectionRange(new SelectionRange(input));
			// Lets the submenu reopen this menu when it is dismissed without a selection.
			menuMode.parent = this;
			// Submenus must be SupportActionModeCallback instances, or this cast throws
			// ClassCastException.
			activity.startSupportActionMode((SupportActionModeCallback) menuMode);
			
			return true;
		}
		
//		if there was no action mode respond to the clicked item
		return listener.onMenuItemSelected(item.getItemId());
	}

	@Override
	public boolean onCreateActionMode(android.support.v7.view.ActionMode mode,
			Menu menu) {
		android.view.MenuInflater inflater = mode.getMenuInflater();
		inflater.inflate(this.menuResId, menu);

		listener.setIsShowing(true);

		return true;
	}

	@Override
	public void onDestroyActionMode(android.support.v7.view.ActionMode mode) {
		
		if(parent != null && !itemClicked)
		{
			try {
				
				// clone makes a field-by-field copy, so the reopened parent keeps its menu,
				// listener, submenus and its own parent link.
				SupportActionModeCallback pcallback = (SupportActionModeCallback) ((SupportActionModeCallback) parent).clone();
				parent = null;
				
				activity.startSupportActionMode(pcallback);
				
				
			} catch (CloneNotSupportedException e) {
				e.printStackTrace();
			}
		}else{
			listener.setIsShowing(false);
		}
		
	}

	@Override
	public boolean onPrepareActionMode(android.support.v7.view.ActionMode mode,
			Menu menu) {
		
		if(selection != null){
			selection.applyTo(input);
		}
		
		// Returns false because the menu was not changed; the stored selection is reapplied each
		// time the mode is prepared.
		return false;
	}

	
}
