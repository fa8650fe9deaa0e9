/*
 * Runs a framework action mode over a RichEditText, inflating menuResId and passing clicked item
 * ids to the listener. When a clicked id has a registered submenu, that child mode is started from
 * the same view with this as its parent, and then this mode is finished. When a child is dismissed
 * without such a switch, it starts a clone of its parent, so backing out returns to the earlier
 * menu.
 */
package com.pelrizo.more.channel.javaandroid.fields.controls.actionmode;

import android.annotation.TargetApi;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.pelrizo.more.channel.javaandroid.fields.controls.RichEditText;

@TargetApi(11)
public class ActionModeCallback extends MenuActionMode implements ActionMode.Callback{

	Object anchorView = null;

	public ActionModeCallback(int menuResId, RichEditText input,
			ActionModeListener listener) {
		super(menuResId, input, listener);

		this.anchorView = input;
	}

	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		
		//if the item is an action mode switch to it and dont respond for now
		MenuActionMode menuMode = (MenuActionMode) submenus.get(item.getItemId()); 

		// Reset on every click so that only a submenu switch sets it; onDestroyActionMode reads it
		// to tell a switch from a dismissal.
		itemClicked = false;
		
		if(menuMode != null){
			
			itemClicked = true;
			
			menuMode.setParent(this);
			menuMode.setSelectionRange(new SelectionRange(input));
			// The selection is saved before the child starts and reapplied after it. Submenus here
			// must be ActionModeCallback instances, or the cast throws ClassCastException.
			int start = input.getSelectionStart();
			int end = input.getSelectionEnd();
			((View)anchorView).startActionMode((ActionModeCallback) menuMode);
			input.setSelection(start, end);
			
			mode.finish();
			return true;
		}
		
		//if there was no action mode respond to the clicked item
		return listener.onMenuItemSelected(item.getItemId());
	}

	@Override
	public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
		
		currentActionMode = actionMode;
		
		MenuInflater inflater = actionMode.getMenuInflater();
		inflater.inflate(this.menuResId, menu);

		listener.setIsShowing(true);

		return true;
	}

	@Override
	public void onDestroyActionMode(ActionMode mode) {

		currentActionMode = null;
		
		if(parent != null && !itemClicked)
		{
			try {
				ActionModeCallback pcallback = (ActionModeCallback) ((ActionModeCallback) parent).clone();
				// Cleared before restarting, so this mode reopens its parent at most once.
				parent = null;
				((View)anchorView).startActionMode(pcallback);
			} catch (CloneNotSupportedException e) {

			}
		}else{
			listener.setIsShowing(false);
		}

	}

	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {

		if(selection != null){
			selection.applyTo(input);
		}
		
		// Returning false tells the framework the menu was not changed.
		return false;
	}

}
