package com.pelrizo.more.channel.javaandroid.fields;

/**
 * mapInitialized is true only while markers are built. Any Exception is swallowed so the flag is
 * always reset.
 */
class GuardedRunnable implements Runnable {

    final MapField host;

    GuardedRunnable(MapField host) {
        this.host = host;
    }

    @Override
    public void run() {
        host.mapInitialized = true;
        try {
            host.buildFieldMarkers();
        } catch (Exception e) {
            // failures while building the markers are ignored
        }
        host.mapInitialized = false;
    }
}
