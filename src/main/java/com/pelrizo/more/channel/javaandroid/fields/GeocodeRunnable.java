/*
 * Replaces the host's running address lookup with a new one for the current search text.
 */
package com.pelrizo.more.channel.javaandroid.fields;

/**
 * Runs the address search for the text in searchText3 (set by scheduleSearch), cancelling a lookup
 * still in progress.
 */
class GeocodeRunnable implements Runnable {

    final MapField host;

    GeocodeRunnable(MapField host) {
        this.host = host;
    }

    @Override
    public void run() {
        if (host.locationSource != null) {
            // A cancelled AsyncTask skips onPostExecute, so results from the older query never
            // reach the suggestions.
            host.locationSource.cancel(true);
        }
        host.locationSource = new AddressLookupTask(host, host.searchText3);
        host.locationSource.execute();
    }
}
