// Stand-in for Play Services maps' Polygon: a polygon the GoogleMap stand-in keeps and draws.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

import java.util.ArrayList;
import java.util.List;

public final class Polygon {
    private final GoogleMap map;
    /**
     * These are fixed at creation here, while Play Services' Polygon changes them with setPoints,
     * setFillColor and the like.
     */
    public final List<LatLng> points;
    public final int fillColor;
    public final int strokeColor;
    public final float strokeWidth;
    private boolean visible = true;

    private Polygon(GoogleMap map, PolygonOptions options) {
        this.map = map;
        points = new ArrayList<LatLng>(options.points);
        fillColor = options.fillColor;
        strokeColor = options.strokeColor;
        strokeWidth = options.strokeWidth;
    }

    /** Used by GoogleMap.addPolygon. */
    public static Polygon create(GoogleMap map, PolygonOptions options) {
        return new Polygon(map, options);
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        map.changed();
    }
}
