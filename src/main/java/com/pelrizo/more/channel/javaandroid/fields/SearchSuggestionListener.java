/*
 * Handles taps on the map field's search suggestions. The tapped address's first line replaces the
 * query without submitting it, the search box loses focus, and the camera moves to the address's
 * coordinates.
 */
package com.pelrizo.more.channel.javaandroid.fields;

import android.location.Address;
import android.support.v7.widget.SearchView;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

/**
 * A picked address suggestion goes into the search box and the map moves to it. Suggestion n is
 * addresses.get(n).
 */
class SearchSuggestionListener implements SearchView.OnSuggestionListener {

    final MapField host;
    final List<Address> addresses;

    SearchSuggestionListener(MapField host, List<Address> addresses) {
        this.host = host;
        this.addresses = addresses;
    }

    @Override
    public boolean onSuggestionSelect(int position) {
        // Returning false leaves highlighting a suggestion to the SearchView's own handling.
        return false;
    }

    @Override
    public boolean onSuggestionClick(int position) {
        Address address = addresses.get(position);
        host.searchView.setQuery(address.getAddressLine(0), false);
        host.searchView.clearFocus();
        host.moveCameraTo(new LatLng(address.getLatitude(), address.getLongitude()));
        // Returning true marks the click as handled, so the SearchView skips its default action
        // for it.
        return true;
    }
}
