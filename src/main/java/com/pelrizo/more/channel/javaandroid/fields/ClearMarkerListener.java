/*
 * Click handler that undoes a pending placement by taking the selected marker off the map and out
 * of overlayMarkers.
 */
package com.pelrizo.more.channel.javaandroid.fields;

import android.view.View;

/**
 * Cancel button of the map footer: removes the placed marker and hides the footer.
 */
class ClearMarkerListener implements View.OnClickListener {

    final MapField host;

    ClearMarkerListener(MapField host) {
        this.host = host;
    }

    @Override
    public void onClick(View v) {
        if (host.selectedMarker != null) {
            host.selectedMarker.remove();
            host.overlayMarkers.remove(host.selectedMarker);
            // Cleared, so a second click only hides the footer.
            host.selectedMarker = null;
        }
        host.footerLayout.setVisibility(View.GONE);
    }
}
