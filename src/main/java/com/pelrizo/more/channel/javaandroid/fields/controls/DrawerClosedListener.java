package com.pelrizo.more.channel.javaandroid.fields.controls;

/**
 * Single-method callback, notified once the drawer panel is fully closed.
 */
public interface DrawerClosedListener {
	
	/**
	   * Invoked when the drawer panel has been closed completely.
	   */
	  void onDrawerClosed();
}
