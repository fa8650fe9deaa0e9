/*
 * Runnable queued by ClearMissingValueTask that clears its source field by setting its value to
 * null.
 */
package com.pelrizo.more.channel.javaandroid.fields;

class ClearValueTask   implements Runnable{
    final ClearMissingValueTask owner;

    ClearValueTask(ClearMissingValueTask owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        this.owner.source.setValue(null);
    }
}
