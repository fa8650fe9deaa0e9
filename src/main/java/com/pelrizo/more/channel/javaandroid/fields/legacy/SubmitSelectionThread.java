package com.pelrizo.more.channel.javaandroid.fields.legacy;

import android.view.View;

import com.pelrizo.java.util.ArrayList;
import com.pelrizo.java.util.Sequence;
import com.pelrizo.more.channel.field.KernelChannel;

/**
 * Runs the swipe action for a row on a worker thread, then refreshes the list.
 */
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
        KernelChannel localchannel = owner.getPage().getSession().getChannel().createChildChannel();
        // The child channel starts from a copy of the session's variables.
        localchannel.getVariables().merge(owner.getPage().getSession().getVariables());
        Sequence interactions = new ArrayList();
        // The row's request data is sent as a one-element sequence under "returnName", or
        // "returnValue" if that is unset.
        interactions.add(((RequestState)row.getValue()).data);
        localchannel.setVariable(owner.getString2("returnName", "returnValue"), interactions, -1);
        localchannel.setFlowCode(owner.getSwipeAction());
        localchannel.run(false);
        owner.getPage().getSession().getChannel().execute(localchannel);
        // The list is refreshed only after the channel has run.
        owner.refreshInBackground();
    }
}
