// Stand-in for Play Services maps' MarkerOptions. de, df and d are the obfuscated names of
// title, snippet and icon, py and pF those of getSnippet and getIcon, as the map fields call them.
package com.google.android.gms.maps.model;

public final class MarkerOptions {
    LatLng position;
    String title;
    String snippet;
    BitmapDescriptor icon;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions snippet(String snippet) {
        this.snippet = snippet;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public MarkerOptions de(String title) {
        return title(title);
    }

    public MarkerOptions df(String snippet) {
        return snippet(snippet);
    }

    public MarkerOptions d(BitmapDescriptor icon) {
        return icon(icon);
    }

    public String getTitle() {
        return title;
    }

    public String py() {
        return snippet;
    }

    public BitmapDescriptor pF() {
        return icon;
    }
}
