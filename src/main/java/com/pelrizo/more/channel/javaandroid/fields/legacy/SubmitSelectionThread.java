/*
 * Worker thread that runs the owning list's row action with the data of the tapped row, which must
 * be a SwipeRow holding a RequestState, then starts a background refresh.
 */
package com.pelrizo.more.channel.javaandroid.fields.legacy;

import android.view.View;


class SubmitSelectionThread extends Thread
{
    final ContainerCompactList owner;
    final View view;

    SubmitSelectionThread(ContainerCompactList containercompactlist, String s, View view1)
    {
        super(s);
        owner = containercompactlist;
        view = view1;
    }

    public void run()
    {
        SwipeRow row = (SwipeRow)view;
        owner.performRowAction(((RequestState)row.getValue()).data);
        owner.refreshInBackground();
    }
}
