/*
 * Runnable that, when run, makes the owner of the given lookup thread fire its select action; the
 * thread is kept only to reach that owner.
 */
package com.pelrizo.more.channel.javaandroid.fields;

/**
 * Runs the label's select action once the looked-up record is in the page variables
 * selectedEntity and selectedRecord.
 */
class RefreshRunnable implements Runnable {

    final RecordLookupThread thread;

    RefreshRunnable(RecordLookupThread thread) {
        this.thread = thread;
    }

    @Override
    public void run() {
        thread.owner.fireSelectAction();
    }
}
