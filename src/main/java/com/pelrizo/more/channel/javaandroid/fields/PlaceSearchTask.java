package com.pelrizo.more.channel.javaandroid.fields;

import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;

import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.Marker;
import com.pelrizo.java.util.ArrayList;
import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.java.util.Hashtable;
import com.pelrizo.java.util.Sequence;

import java.util.List;
import java.util.Locale;

/**
 * Nearby-place search: asks the platform Geocoder for places matching the query within radius km
 * of the centre, away from the UI thread, then shows them as the map's place markers.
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
        Sequence places = new ArrayList();
        // about 111 km per degree of latitude; degrees of longitude shrink towards the poles
        double dLat = radius / 111.0;
        double dLng = radius / (111.0 * Math.max(0.01, Math.cos(Math.toRadians(latitude))));
        try {
            List<Address> found = new Geocoder(host.getContext(), Locale.getDefault()).getFromLocationName(query, 20,
                    latitude - dLat, longitude - dLng, latitude + dLat, longitude + dLng);
            for (Address address : found) {
                Dictionary2 place = new Hashtable();
                place.put("latitude", address.getLatitude());
                place.put("longitude", address.getLongitude());
                place.put("name", address.getFeatureName() != null ? address.getFeatureName() : address.getAddressLine(0));
                place.put("address", address.getAddressLine(0));
                places.add(place);
            }
        } catch (Exception e) {
            // no backend or no network: no places
        }
        return places;
    }

    @Override
    protected void onPostExecute(Sequence places) {
        if (host.poiMarkers != null) {
            for (int i = 0; i < host.poiMarkers.count(); i++) ((Marker) host.poiMarkers.get(i)).remove();
        }
        host.poiMarkers = new ArrayList();
        host.poiFieldsById = new Hashtable();
        for (int i = 0; i < places.count(); i++) {
            host.addMarker(((MapView) host.context).getMap(), (Dictionary2) places.get(i));
        }
    }
}
