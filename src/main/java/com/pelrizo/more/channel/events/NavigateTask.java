/*
 * Navigation queued by the layout's event handler after throttling.
 */
package com.pelrizo.more.channel.events;

import com.pelrizo.more.channel.field.KernelChannel;

class NavigateTask implements Runnable {

    final LayoutEventHandler handler;

    final String target;

    final String parameters;

    final KernelChannel context;

    NavigateTask(LayoutEventHandler handler, String target, String parameters, KernelChannel context) {
        this.handler = handler;
        this.target = target;
        this.parameters = parameters;
        this.context = context;
    }

    /**
     * The layout may ask about unsaved changes before the channel starts the flow, so navigation
     * can still be cancelled here.
     */
    public void run() {
        handler.layout.navigate(target, parameters, context);
    }

}
