/*
 * Holds the state that both action-mode callbacks share: the menu to inflate, the edited text, the
 * listener, the captured selection and a parent link used to return from a submenu.
 */
package com.pelrizo.more.channel.javaandroid.fields.controls.actionmode;

import android.annotation.SuppressLint;
import android.view.ActionMode;

import com.pelrizo.more.channel.javaandroid.fields.controls.RichEditText;

import java.util.HashMap;

@SuppressLint("UseSparseArrays")
public class MenuActionMode implements Cloneable{

	protected int menuResId = 0;
	
	protected RichEditText input = null;
	protected SelectionRange selection = null;
	protected boolean itemClicked = false;
	
	protected ActionModeListener listener = null;
	
	protected MenuActionMode parent;
	
	/**
	 * Maps a menu item id to the MenuActionMode opened when that item is clicked; it is a raw map,
	 * so callers cast on lookup.
	 */
	protected HashMap submenus = new HashMap();
	
	MenuActionMode(int menuResId, RichEditText input,
			ActionModeListener listener) {
		
		this.menuResId = menuResId;
		this.input = input;
		this.listener = listener;
		
	}

	public void addSubmenu(int menuItemResId, MenuActionMode submenu){
		
		submenus.put(menuItemResId, submenu);
	}

	public void setParent(MenuActionMode parent) {
		this.parent = parent;
	}

	void setSelectionRange(SelectionRange selectionRange) {
		this.selection = selectionRange;
	}

	/**
	 * Static, so one value is shared by every instance; ActionModeCallback sets it on create and
	 * clears it on destroy.
	 */
	public static ActionMode currentActionMode;

}
