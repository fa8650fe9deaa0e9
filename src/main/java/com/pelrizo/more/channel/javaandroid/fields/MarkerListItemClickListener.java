/*
 * Click handler for one row of the marker list dialog.
 */
package com.pelrizo.more.channel.javaandroid.fields;

import android.view.View;

import com.google.android.gms.maps.model.Marker;
import com.pelrizo.java.util.Dictionary2;

/**
 * An entry of the marker list: closes the list and shows that marker on the map.
 */
class MarkerListItemClickListener implements View.OnClickListener {

    final MapField host;
    final Marker marker;
    final Dictionary2 data;

    MarkerListItemClickListener(MapField host, Marker marker, Dictionary2 data) {
        this.host = host;
        this.marker = marker;
        this.data = data;
    }

    @Override
    public void onClick(View v) {
        // The dialog may already be gone, and then only the focus step runs.
        if (host.listDialog != null) {
            host.listDialog.dismiss();
        }
        host.focusMarker(marker);
    }
}
