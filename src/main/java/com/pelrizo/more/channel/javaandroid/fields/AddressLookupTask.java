/*
 * AsyncTask tied to one MapField and one query: the Geocoder call runs on a worker thread, and its
 * result is handed back on the UI thread.
 */
package com.pelrizo.more.channel.javaandroid.fields;

import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;

import java.util.List;
import java.util.Locale;

/**
 * Looks up addresses matching the search text with the platform Geocoder, away from the UI thread,
 * and offers them as search suggestions.
 */
class AddressLookupTask extends AsyncTask<Void, Void, List<Address>> {

    final MapField host;
    final String query;

    AddressLookupTask(MapField host, String query) {
        this.host = host;
        this.query = query;
    }

    @Override
    protected List<Address> doInBackground(Void... params) {
        try {
            // Asks for at most 5 matches, in the device's default locale.
            return new Geocoder(host.getContext(), Locale.getDefault()).getFromLocationName(query, 5);
        } catch (Exception e) {
            // no backend or no network: no suggestions
            return null;
        }
    }

    @Override
    protected void onPostExecute(List<Address> addresses) {
        // Receives null when the lookup threw, or a possibly empty list, so showAddressSuggestions
        // must accept both.
        host.showAddressSuggestions(addresses);
    }
}
