/*
 * Click handler of the map's area-search button; it reuses searchQuery kept by the host from an
 * earlier search.
 */
package com.pelrizo.more.channel.javaandroid.fields;

import android.view.View;

/**
 * The "search in this area" button: hides itself and repeats the last place search around the
 * new map centre.
 */
class CloseClickListener implements View.OnClickListener {

    final MapField host;

    CloseClickListener(MapField host) {
        this.host = host;
    }

    @Override
    public void onClick(View v) {
        host.searchInAreaButton.setVisibility(View.GONE);
        // With no earlier query, the button only hides.
        if (host.searchQuery != null) {
            host.searchNearby(host.searchQuery);
        }
    }
}
