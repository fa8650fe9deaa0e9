// Stand-in for Play Services maps' Projection, for the camera and map size it was taken at. The
// stand-in maps degrees linearly to pixels: 256 dp span 360 degrees at zoom 0, doubling per zoom
// level.
package com.google.android.gms.maps;

import android.graphics.PointF;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {
    private final CameraPosition camera;
    private final int width, height;
    private final double degreesPerPixel;

    Projection(CameraPosition camera, int width, int height, float density) {
        this.camera = camera;
        this.width = width;
        this.height = height;
        // The scale is the same at every latitude, unlike the Mercator projection of Play
        // Services, where distances stretch toward the poles.
        degreesPerPixel = 360.0 / (256.0 * density * Math.pow(2, camera.zoom));
    }

    public VisibleRegion getVisibleRegion() {
        return new VisibleRegion(new LatLngBounds(fromScreen(0, height), fromScreen(width, 0)));
    }

    PointF toScreen(LatLng point) {
        double dLng = point.longitude - camera.target.longitude;
        dLng = ((dLng + 180.0) % 360.0 + 360.0) % 360.0 - 180.0;
        return new PointF((float) (width / 2.0 + dLng / degreesPerPixel),
                (float) (height / 2.0 - (point.latitude - camera.target.latitude) / degreesPerPixel));
    }

    LatLng fromScreen(float x, float y) {
        return new LatLng(camera.target.latitude - (y - height / 2.0) * degreesPerPixel,
                camera.target.longitude + (x - width / 2.0) * degreesPerPixel);
    }
}
