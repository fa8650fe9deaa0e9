/*
 * Runs on the main thread when a side-menu screen is destroyed. It dismisses the activity's
 * dialogs, clears the menu and, when asked, strips the home-up button, icons and custom title view
 * from the action bar.
 */
package com.pelrizo.more.channel.javaandroid.presentation;

import com.pelrizo.more.channel.javaandroid.presentation.control.MessageDialog;

class ResetHomeUpRunnable implements Runnable
{
	final SideMenuScreen screen;
	final boolean clearHomeUp;
	
	ResetHomeUpRunnable(SideMenuScreen screen, boolean clearHomeUp)
	{
		this.screen = screen;
		this.clearHomeUp = clearHomeUp;
	}
	
	@Override 
	public void run() 
	{
		MessageDialog.dismissAll(screen.getActivity());
		screen.clearMenu();
		
		if (screen.actionBar != null && clearHomeUp)
		{
			screen.actionBar.setDisplayHomeAsUpEnabled(false);
			screen.actionBar.setIcon(null);
			screen.actionBar.setHomeAsUpIndicator(null);
			screen.actionBar.setDisplayShowCustomEnabled(false);
		}
	}
}
