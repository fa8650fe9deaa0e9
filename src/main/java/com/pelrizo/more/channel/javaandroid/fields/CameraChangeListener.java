/*
 * Reacts to camera moves by showing the host's search-in-area button. It only does so after a
 * finished gesture, in poi mode, and when no marker was clicked.
 */
package com.pelrizo.more.channel.javaandroid.fields;

import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;

class CameraChangeListener implements com.google.android.gms.maps.GoogleMap.OnCameraChangeListener {

    final MapField host;

    CameraChangeListener(MapField host) {
        this.host = host;
    }

    @Override
    public void onCameraChange(CameraPosition position) {
        // mapVersion holds the last touch action, set by MapTouchView.dispatchTouchEvent, so
        // ACTION_UP here means the finger was lifted.
        if (host.searchInAreaButton != null && host.mapVersion == MotionEvent.ACTION_UP && host.poiMode && !host.markerClicked) {
            host.searchInAreaButton.setVisibility(View.VISIBLE);
        }
    }
}
