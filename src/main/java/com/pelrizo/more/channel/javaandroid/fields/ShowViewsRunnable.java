/*
 * Runnable holding the map field and its zoom and my-location control views. When run, it makes
 * each control that exists visible, then calls ah(true) on the UI settings of the MapView held in
 * the field's context.
 */
package com.pelrizo.more.channel.javaandroid.fields;

import android.view.View;

import com.google.android.gms.maps.MapView;

/**
 * Allows panning again (unblockPan notification): shows the zoom and my-location controls and turns scroll gestures on.
 */
class ShowViewsRunnable implements Runnable {

    final MapField host;
    final View zoomView;
    final View myLocationView;

    ShowViewsRunnable(MapField host, View zoomView, View myLocationView) {
        this.host = host;
        this.zoomView = zoomView;
        this.myLocationView = myLocationView;
    }

    @Override
    public void run() {
        // Either control view may be null, so each one is checked separately.
        if (zoomView != null) zoomView.setVisibility(View.VISIBLE);
        if (myLocationView != null) myLocationView.setVisibility(View.VISIBLE);
        // ah(true) turns the map's scroll gestures back on: a drag pans the map again
        ((MapView) host.context).getMap().getUiSettings().ah(true);
    }
}
