/*
 * Feeds search view input to the host map field. Typing stores the text and restarts the debounce
 * timer, while submitting searches at once.
 */
package com.pelrizo.more.channel.javaandroid.fields;

    class SearchQueryListener2 implements android.support.v7.widget.SearchView.OnQueryTextListener {

        final MapField host;

        SearchQueryListener2(MapField host) {
            this.host = host;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            host.pendingQuery = newText;
            // Cancelling and then starting resets the countdown, so the search runs only after a
            // pause in typing.
            host.searchTimer.cancel();
            host.searchTimer.start();
            return false;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            host.scheduleSearch(query);
            return false;
        }
    }
