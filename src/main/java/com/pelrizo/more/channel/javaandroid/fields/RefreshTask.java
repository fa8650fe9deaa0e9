/*
 * Runnable that calls the owning TextField2's refreshView; DelayedTask posts it once typing has
 * paused.
 */
package com.pelrizo.more.channel.javaandroid.fields;

class RefreshTask implements Runnable {
    final TextField2 owner;

    RefreshTask(TextField2 owner) {
        this.owner= owner;
    }

    @Override
    public void run() {
        this.owner.refreshView();
    }
}
