package com.pelrizo.more.channel.javaandroid.fields.controls.actionmode;

public interface ActionModeListener {
	/**
	 * 
	 * @param itemId the option
	 * @return true if handled
	 */
	boolean onMenuItemSelected(int itemId);
	/**
	 * True when a mode's menu is created. False when a mode closes without reopening a parent.
	 */
	void setIsShowing(boolean isShowing);
}
