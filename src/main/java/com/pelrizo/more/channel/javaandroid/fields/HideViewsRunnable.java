/*
 * Hides the given zoom and my-location views and freezes map scrolling; a null view is skipped.
 */
package com.pelrizo.more.channel.javaandroid.fields;

import android.view.View;

import com.google.android.gms.maps.MapView;

/**
 * Blocks panning (blockPan notification): hides the zoom and my-location controls and turns scroll gestures off.
 */
class HideViewsRunnable implements Runnable {

    final MapField host;
    final View zoomView;
    final View myLocationView;

    HideViewsRunnable(MapField host, View zoomView, View myLocationView) {
        this.host = host;
        this.zoomView = zoomView;
        this.myLocationView = myLocationView;
    }

    @Override
    public void run() {
        // GONE also gives up the views' layout space, not just their drawing.
        if (zoomView != null) zoomView.setVisibility(View.GONE);
        if (myLocationView != null) myLocationView.setVisibility(View.GONE);
        // ah(false) turns the map's scroll gestures off: a drag no longer pans the map
        ((MapView) host.context).getMap().getUiSettings().ah(false);
    }
}
