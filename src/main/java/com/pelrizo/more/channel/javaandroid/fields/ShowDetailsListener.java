/*
 * Runnable that shows a long toast with the translated "googlemaps-error" message in the map
 * field's context.
 */
package com.pelrizo.more.channel.javaandroid.fields;

import android.widget.Toast;

/**
 * Tells the user that Google Maps is not available on this device and cannot be installed here.
 */
class ShowDetailsListener implements Runnable {

    final MapField host;

    ShowDetailsListener(MapField host) {
        this.host = host;
    }

    @Override
    public void run() {
        Toast.makeText(host.getContext(), host.translateMessage("googlemaps-error"), Toast.LENGTH_LONG).show();
    }
}
