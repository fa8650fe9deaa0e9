/*
 * Selects the starting tab once, just before the tab container is first drawn. TabsField registers
 * it when its body is attached, and it unregisters itself so later draws keep the user's choice.
 */
package com.pelrizo.more.channel.javaandroid.fields;

import android.view.ViewTreeObserver;

import com.pelrizo.more.channel.javaandroid.fields.controls.TabbedContainer;

class InitialTabSelector implements ViewTreeObserver.OnPreDrawListener
{
    final TabsField tabs;
    final TabbedContainer tabHost;
    InitialTabSelector(TabsField tabs, TabbedContainer tabHost)
    {
        this.tabs = tabs;
        this.tabHost = tabHost;
    }

    @Override
    public boolean onPreDraw()
    {
        tabHost.getViewTreeObserver().removeOnPreDrawListener(this);
        tabHost.setCurrentTab(this.tabs.mSelectedTabIndex);
        return true;
    }

}
