/*
 * Reacts to a tab switch by sliding the new tab's content in from one side, then moves the
 * selection bar to the new tab.
 */
package com.pelrizo.more.channel.javaandroid.fields;

import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.TabHost;

import com.pelrizo.more.channel.javaandroid.AnimationResources;
import com.pelrizo.more.channel.javaandroid.fields.controls.TabbedContainer;

class TabChangeListener implements TabHost.OnTabChangeListener
{
    final TabsField tabs;
    final TabbedContainer tabHost;
    
    TabChangeListener(TabsField tabs, TabbedContainer tabHost)
    {
        this.tabs = tabs;
        this.tabHost = tabHost;
    }

    @Override
    public void onTabChanged(String tabId)
    {
        View tabContent = tabHost.getCurrentView();
        // mSelectedTabIndex still holds the previous tab here, so this comparison must run before
        // updateTabIndicators overwrites it; switching from tab 2 to tab 0 gives 2 > 0 and the
        // slide_in_left animation.
        if (tabs.mSelectedTabIndex > tabHost.getCurrentTab())
        {
            tabContent.startAnimation(AnimationUtils.loadAnimation(
                    tabs.getContext(), AnimationResources.slide_in_left));
        }
        else
            tabContent
                    .startAnimation(AnimationUtils.loadAnimation(
                            tabs.getContext(), AnimationResources.slide_in_right));
        tabs.updateTabIndicators(tabId, tabHost);
    }

}
