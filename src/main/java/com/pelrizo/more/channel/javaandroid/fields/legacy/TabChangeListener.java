/*
 * Tab-change handler for TabbedContainer. It moves the white highlight to the newly chosen tab's
 * indicator strip and slides the new content in from the side that matches the direction of
 * travel. It reads the indicator map and the last selected index that TabbedContainer keeps, and
 * writes the new index back for the next change and for saved state.
 */
package com.pelrizo.more.channel.javaandroid.fields.legacy;

import android.graphics.Color;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.TabHost;

import com.pelrizo.more.channel.javaandroid.AnimationResources;

import java.util.Enumeration;

class TabChangeListener implements TabHost.OnTabChangeListener {

	final TabbedContainer tabLayout;

	TabChangeListener(TabbedContainer tabLayout) {
		this.tabLayout = tabLayout;
	}

	@Override
	public void onTabChanged(String tabName) {
		// Every strip is reset first so only the new one stays white; the tab tag is its title,
		// the key setupTabIndicator stored it under.
		Enumeration tabKeys = tabLayout.tabViewsByTitle.keys();
		while(tabKeys.hasMoreElements()){
			Object key = tabKeys.nextElement();
			View view = (View)tabLayout.tabViewsByTitle.get(key);
			view.setBackgroundColor(Color.TRANSPARENT);
		}
		
		((View)tabLayout.tabViewsByTitle.get(tabName)).setBackgroundColor(Color.WHITE);
		
		View currentView = tabLayout.tabHost.getCurrentView();
		
		// Moving to a lower index, for example from tab 2 to tab 0, slides in from the left; an
		// equal or higher index slides in from the right.
		if (tabLayout.mSelectedTabIndex > tabLayout.tabHost.getCurrentTab()){
			currentView.startAnimation(AnimationUtils.loadAnimation(tabLayout.getContext(), AnimationResources.slide_in_left));
		}
		else{
			currentView.startAnimation(AnimationUtils.loadAnimation(tabLayout.getContext(), AnimationResources.slide_in_right));
		}
		tabLayout.mSelectedTabIndex = tabLayout.tabHost.getCurrentTab();
		
		
	}
}
