/*
 * Click handler that hides the footer first, then passes the active marker's record to the host's
 * onSelect.
 */
package com.pelrizo.more.channel.javaandroid.fields;

import android.view.View;

import com.pelrizo.java.util.Dictionary2;

/**
 * Info button of the map footer: opens the record of the active marker and hides the footer.
 */
class ClearMarkerListener2 implements View.OnClickListener {

    final MapField host;

    ClearMarkerListener2(MapField host) {
        this.host = host;
    }

    @Override
    public void onClick(View v) {
        host.footerLayout.setVisibility(View.GONE);
        if (host.activeMarker != null) {
            Dictionary2 data = (Dictionary2) host.markerFieldsById.get(host.activeMarker.getId());
            // With no active marker, or one absent from markerFieldsById, the click only closes
            // the footer.
            if (data != null) host.onSelect(data);
        }
    }
}
