/*
 * Refresh queued by the event handler after throttling; running it makes the layout refresh, which
 * hands off to the channel.
 */
package com.pelrizo.more.channel.events;

import com.pelrizo.more.channel.field.KernelChannel;

class RefreshTask implements Runnable {

    final LayoutEventHandler handler;

    final KernelChannel context;

    RefreshTask(LayoutEventHandler handler, KernelChannel context) {
        this.handler = handler;
        this.context = context;
    }

    public void run() {
        handler.layout.refresh(context);
    }

}
