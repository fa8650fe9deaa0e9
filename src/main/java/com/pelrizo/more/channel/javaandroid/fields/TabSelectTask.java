/*
 * Switches the tab container to mSelectedTabIndex when run; validateChildren posts it so the
 * switch happens later on the view's message queue.
 */
package com.pelrizo.more.channel.javaandroid.fields;

import com.pelrizo.more.channel.javaandroid.fields.controls.TabbedContainer;

class TabSelectTask implements Runnable
{
    final TabsField tabs;
    TabSelectTask(TabsField tabs)
    {
        this.tabs = tabs;
    }

    @Override
    public void run()
    {
        ((TabbedContainer) tabs.getBodyView())
                .setCurrentTab(tabs.mSelectedTabIndex);
    }

}
