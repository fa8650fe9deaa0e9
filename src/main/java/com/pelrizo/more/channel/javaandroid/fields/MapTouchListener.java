/*
 * Touch listener on the map that reacts only to the first finger going down.
 */
package com.pelrizo.more.channel.javaandroid.fields;

import android.view.MotionEvent;
import android.view.View;

/**
 * A touch on the map around the action buttons closes them; the touch then goes on to the map.
 */
class MapTouchListener implements View.OnTouchListener {

    final MapField host;

    MapTouchListener(MapField host) {
        this.host = host;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            host.clearActionButtons();
        }
        // Returning false leaves the event unconsumed, so the map still receives it.
        return false;
    }
}
