// Stand-in for Play Services maps' CameraUpdateFactory.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLng(final LatLng target) {
        return new CameraUpdate((current, width, height, density) -> new CameraPosition(target, current.zoom, current.tilt, current.bearing));
    }

    public static CameraUpdate newLatLngZoom(final LatLng target, final float zoom) {
        return new CameraUpdate((current, width, height, density) -> new CameraPosition(target, zoom, current.tilt, current.bearing));
    }

    public static CameraUpdate newCameraPosition(final CameraPosition position) {
        return new CameraUpdate((current, width, height, density) -> position);
    }

    /**
     * Centres on the bounds at the largest zoom that shows them within the map less padding on
     * each side. As with the library, the map must have been laid out.
     */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        return new CameraUpdate((current, width, height, density) -> {
            if (width <= 0 || height <= 0)
                throw new IllegalStateException("Map size can't be 0. Most likely, layout has not yet occurred for the map view.");
            double lngSpan = bounds.northeast.longitude - bounds.southwest.longitude;
            if (lngSpan < 0)
                lngSpan += 360.0;
            double latSpan = bounds.northeast.latitude - bounds.southwest.latitude;
            double pixelsPerDegree = Math.min(Math.max(1, width - 2 * padding) / Math.max(lngSpan, 1e-6),
                    Math.max(1, height - 2 * padding) / Math.max(latSpan, 1e-6));
            // Zoom is solved for the linear degrees-per-pixel scale used here, not the Mercator
            // projection of Play Services, so latitude spans fit differently.
            float zoom = (float) (Math.log(pixelsPerDegree * 360.0 / (256.0 * density)) / Math.log(2));
            return new CameraPosition(bounds.getCenter(), zoom, 0, current.bearing);
        });
    }
}
