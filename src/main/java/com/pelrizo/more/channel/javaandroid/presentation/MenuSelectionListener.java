/*
 * Handles a choice made in the side menu. The menu always slides out first, then the key selects
 * settings, logout, account management or sync, and any other key navigates to that flow with the
 * value as its layout.
 */
package com.pelrizo.more.channel.javaandroid.presentation;

import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.java.util.Sequence;
import com.pelrizo.more.util.java.Settings;

class MenuSelectionListener implements PairListener
{
	final SideMenuScreen screen;
	
	MenuSelectionListener(SideMenuScreen screen)
	{
		this.screen = screen;
	}
	
	@Override
	public void onPairChanged(String key, String value)
	{
		screen.hideSideMenu();
		
		if (screen.listener != null)
			{
			
			// Cleared on every choice, so only the settings-form branch below leaves it true;
			// isHomeUpEnabled, refresh and loadBadges on the screen read it.
			screen.showingSettings = false;
			
			if ("MORE_settings".equals(key))
			{
				Sequence settingsItems = screen.menuController.getSettingsItems();
				
				// With runSingleFlow on and exactly one settings item, that flow opens directly
				// instead of the settings form; with two items, the form is shown.
				if (Settings.getBoolean("layout.settings.runSingleFlow") && settingsItems.count() == 1)
				{
					final Dictionary2 settingsItem = (Dictionary2)settingsItems.get(0);
					screen.listener.navigate((String)settingsItem.get("code"), (String)settingsItem.get("layout"), screen.getKernelChannel());
				}
				else 
				{
					screen.showingSettings = true;
					screen.showSettings();
				}
			}
			else if ("MORE_logout".equals(key))
			{
				screen.listener.logout();
			}
			else if ("MORE_manageAccounts".equals(key))
			{
				// The form is created lazily here because loadBadges sets settingsForm to null
				// whenever the menu items reload.
				if (screen.settingsForm == null)
					screen.settingsForm = screen.createSettingsForm();
				
				screen.settingsForm.showAccounts();
			}
			else if ("MORE_synchronize".equals(key))
				screen.synchronize();
			else 
				screen.listener.navigate(key, value, screen.getKernelChannel()); 
		}
	}
}
