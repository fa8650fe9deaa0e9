/*
 * AsyncTask that pairs a network search with a rebuild of the host's place markers. doInBackground
 * fetches a Sequence of place records, and onPostExecute runs on the UI thread. It removes the old
 * place markers, resets poiMarkers and poiFieldsById, then adds one marker per place through
 * host.addMarker. Radius, coordinates and query are fixed at construction, so later map moves do
 * not change the search.
 */
package com.pelrizo.more.channel.javaandroid.fields;

import android.os.AsyncTask;

import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.Marker;
import com.pelrizo.java.util.ArrayList;
import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.java.util.Hashtable;
import com.pelrizo.java.util.Sequence;
import com.pelrizo.more.channel.javaandroid.presentation.utils.GoogleMapSearch;

/**
 * Nearby-place search: asks the Places web service (GoogleMapSearch.nearbySearch) for places of
 * the query's type within the radius of the centre, away from the UI thread, then shows them as
 * the map's place markers. A failed fetch shows none.
 */
class PlaceSearchTask extends AsyncTask<Void, Void, Sequence> {

    final MapField host;
    final int radius;
    final double latitude;
    final double longitude;
    final String query;

    PlaceSearchTask(MapField host, int radius, double latitude, double longitude, String query) {
        this.host = host;
        this.radius = radius;
        this.latitude = latitude;
        this.longitude = longitude;
        this.query = query;
    }

    @Override
    protected Sequence doInBackground(Void... params) {
        return GoogleMapSearch.nearbySearch(radius, latitude, longitude, query);
    }

    @Override
    protected void onPostExecute(Sequence places) {
        if (host.poiMarkers != null) {
            // Old markers leave the map before the lists are replaced; otherwise they would stay
            // drawn with no reference left to remove them.
            for (int i = 0; i < host.poiMarkers.count(); i++) ((Marker) host.poiMarkers.get(i)).remove();
        }
        host.poiMarkers = new ArrayList();
        host.poiFieldsById = new Hashtable();
        // The null check sits in the loop condition, so a null result ends right after the reset.
        for (int i = 0; places != null && i < places.count(); i++) {
            // Each element is cast to Dictionary2, and addMarker gets the live GoogleMap from the
            // host's MapView.
            host.addMarker(((MapView) host.context).getMap(), (Dictionary2) places.get(i));
        }
    }
}
