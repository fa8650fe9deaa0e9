/*
 * Runnable that, when the owning field has a page, waits 50 ms and then sends a resize op event.
 * If the wait is interrupted, no event is sent.
 */
package com.pelrizo.more.channel.javaandroid.fields.legacy;

class ResizeTask implements Runnable {

    final SearchableListField owner;

    ResizeTask(SearchableListField owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        try {
            if (owner.getPage() != null) {
                // The sleep blocks whichever thread runs this task.
                Thread.sleep(50);
                owner.sendEvent(null, new Object[]{"op", "resize"});
            }
        } catch (InterruptedException e) {
        }
    }
}
