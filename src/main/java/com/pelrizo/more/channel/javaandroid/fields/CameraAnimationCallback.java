/*
 * Callback for an animated camera move to a marker; it acts only on completion, so a cancelled
 * move opens nothing.
 */
package com.pelrizo.more.channel.javaandroid.fields;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

/**
 * Once the map has moved to a focused marker, its info window opens, with the action buttons when
 * the field has action fields.
 */
class CameraAnimationCallback implements GoogleMap.CancelableCallback {

    final MapField host;
    final Marker marker;

    CameraAnimationCallback(MapField host, Marker marker) {
        this.host = host;
        this.marker = marker;
    }

    @Override
    public void onFinish() {
        marker.showInfoWindow();
        // Markers absent from markerFieldsById get only the info window, never the buttons.
        if (host.actionFields != null && host.actionFields.count() > 0 && host.markerFieldsById.get(marker.getId()) != null) {
            host.showActionButtons();
        }
    }

    @Override
    public void onCancel() {
    }
}
