package com.pelrizo.more.channel.javaandroid.fields.controls;

/**
 * Single-method callback, notified once the drawer panel is fully opened.
 */
public interface DrawerOpenedListener {

	/**
	   * Invoked when the drawer panel has been opened completely.
	   */
	  void onDrawerOpened();
	  
}
