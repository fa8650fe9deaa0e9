/*
 * Routes a tap on an action-bar menu item by the item's "code" and type. The two debug codes open
 * developer tools, "start" items navigate to their flow's code and layout, and any other item is
 * passed to the screen listener's openItem.
 */
package com.pelrizo.more.channel.javaandroid.presentation;

import android.view.MenuItem;

import com.pelrizo.java.util.Dictionary2;

class MenuItemClickListener implements MenuItem.OnMenuItemClickListener
{
	final SideMenuScreen screen;
	final Dictionary2 m;
	final String menuItemType;
	
	MenuItemClickListener(SideMenuScreen screen, final Dictionary2 m, final String menuItemType)
	{
		this.screen = screen;
		this.m = m;
		this.menuItemType = menuItemType;
	}
	
	@Override
	public boolean onMenuItemClick(MenuItem item) 
	{
		// With no listener set, nothing happens, but the click is still reported as consumed.
		if (screen.listener != null)
		{
			if ("debugConsole".equals(m.get("code")))
				screen.showDeveloperConsole();
			else if ("versionInfo".equals(m.get("code")))
				AbstractFlowView.openDebugPreferences(screen.getContext());
			else if ("start".equals(menuItemType))
				screen.listener.navigate((String)m.get("code"), (String)m.get("layout"), screen.getKernelChannel());
			else
				screen.listener.openItem(m, screen.getKernelChannel());
		}
		
		return true;
	}
}
