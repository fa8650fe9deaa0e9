/*
 * Deferred body of an open-item action: the item's own Runnable under "handler" runs if present,
 * otherwise the layout opens the item.
 */
package com.pelrizo.more.channel.events;

import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.more.channel.field.KernelChannel;

class ActionTask implements Runnable {

    final LayoutEventHandler handler;

    final Dictionary2 item;

    final KernelChannel context;

    ActionTask(LayoutEventHandler handler, Dictionary2 item, KernelChannel context) {
        this.handler = handler;
        this.item = item;
        this.context = context;
    }

    public void run() {
        // A "handler" entry that is not a Runnable falls through to openItem.
        if (item.contains("handler") && (item.get("handler") instanceof Runnable)) {
            ((Runnable) item.get("handler")).run();
        } else
            handler.layout.openItem(item, context);
    }
}
