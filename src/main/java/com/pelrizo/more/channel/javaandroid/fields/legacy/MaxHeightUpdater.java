/*
 * Runnable posted by ContainerCompactList.resizeToFit that applies a precomputed maximum height to
 * the list's adapter view, which must be a MultipleOrientationListView for the cast to hold.
 */
package com.pelrizo.more.channel.javaandroid.fields.legacy;

import com.pelrizo.more.channel.javaandroid.fields.controls.MultipleOrientationListView;

class MaxHeightUpdater
    implements Runnable
{
    final ContainerCompactList owner;
    final int maxHeight;

    MaxHeightUpdater(ContainerCompactList containercompactlist, int i)
    {
        super();
        owner = containercompactlist;
        maxHeight = i;
    }

    public void run()
    {
        MultipleOrientationListView listView2 = (MultipleOrientationListView)owner.getAdapterView();
        listView2.setMaxHeight(maxHeight);
    }
}
