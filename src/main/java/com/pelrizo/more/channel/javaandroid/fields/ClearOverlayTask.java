/*
 * Runnable, posted while the pan info fade-out runs, that removes every child view of the host's
 * pan info layout.
 */
package com.pelrizo.more.channel.javaandroid.fields;

class ClearOverlayTask implements Runnable {

    final MapTouchView owner;

    ClearOverlayTask(MapTouchView owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.host.panInfoLayout.removeAllViews();
    }
}
