// Stand-in for Play Services maps' Marker: a marker the GoogleMap stand-in keeps and draws.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public final class Marker {
    private static int nextId;

    private final String id;
    final GoogleMap map;
    LatLng position;
    String title;
    String snippet;
    BitmapDescriptor icon;
    boolean visible = true;
    boolean draggable;
    boolean infoWindowShown;

    Marker(GoogleMap map, MarkerOptions options) {
        synchronized (Marker.class) {
            id = "m" + nextId++;
        }
        this.map = map;
        position = options.position;
        title = options.title;
        snippet = options.snippet;
        icon = options.icon;
    }

    /** Used by GoogleMap.addMarker. */
    public static Marker create(GoogleMap map, MarkerOptions options) {
        return new Marker(map, options);
    }

    public String getId() {
        return id;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
        map.changed();
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    /**
     * Play Services' Marker has no getIcon; there the icon can only be set.
     */
    public BitmapDescriptor getIcon() {
        return icon;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        map.changed();
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
        map.changed();
    }

    public void setDraggable(boolean draggable) {
        this.draggable = draggable;
    }

    public boolean isDraggable() {
        return draggable;
    }

    public void showInfoWindow() {
        map.showingInfoWindow(this);
        infoWindowShown = true;
    }

    public void hideInfoWindow() {
        // Only the flag is cleared and the map is not told, whereas showInfoWindow tells it; Play
        // Services' hideInfoWindow closes the window on screen.
        infoWindowShown = false;
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }

    public void remove() {
        map.remove(this);
    }
}
