/*
 * Runnable that moves the host's crosshair view onto the map view as a size by size square,
 * centered on the map.
 */
package com.pelrizo.more.channel.javaandroid.fields;

import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.maps.MapView;

class AddOverlayViewTask implements Runnable {

    final MapField host;
    final int size;
    final MapView mapView;

    AddOverlayViewTask(MapField host, int size, MapView mapView) {
        this.host = host;
        this.size = size;
        this.mapView = mapView;
    }

    @Override
    public void run() {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size);
        params.gravity = Gravity.CENTER;
        // In a FrameLayout a centered child is raised by its bottom margin, so the view's bottom
        // edge sits on the map's center. For size 40 the view rises 20 pixels.
        params.bottomMargin = size / 2;
        // A view can have only one parent, so it is detached from any earlier parent before it is
        // added again.
        if (host.crosshairView.getParent() != null) {
            ((ViewGroup) host.crosshairView.getParent()).removeView(host.crosshairView);
        }
        mapView.addView(host.crosshairView, params);
    }
}
