package com.pelrizo.more.channel.javaandroid.fields;

/**
 * refreshSuspended is true only while markers are built, so setValue starts no second rebuild.
 * Any Exception is swallowed so the flag is always reset.
 */
class GuardedRunnable implements Runnable {

    final MapField host;

    GuardedRunnable(MapField host) {
        this.host = host;
    }

    @Override
    public void run() {
        host.refreshSuspended = true;
        try {
            host.buildFieldMarkers();
        } catch (Exception e) {
            // failures while building the markers are ignored
        }
        host.refreshSuspended = false;
    }
}
