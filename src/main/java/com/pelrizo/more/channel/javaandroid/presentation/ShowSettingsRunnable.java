/*
 * Wraps showSettings so that refresh can post it to the UI thread.
 */
package com.pelrizo.more.channel.javaandroid.presentation;

class ShowSettingsRunnable implements Runnable
{
	final SideMenuScreen screen;
	
	ShowSettingsRunnable(SideMenuScreen screen)
	{
		this.screen = screen;
	}
	
	@Override
	public void run()
	{
		screen.showSettings();
	}
}
