/*
 * Query listener that restarts the owning field's search timer on every query change instead of
 * searching at once.
 */
package com.pelrizo.more.channel.javaandroid.fields.legacy;

import android.widget.SearchView;

class SearchQueryListener implements SearchView.OnQueryTextListener {
    final SearchableListField owner;

    SearchQueryListener(SearchableListField owner) {
        this.owner = owner;
    }

    @Override
    public boolean onQueryTextChange(String query) {
        if (owner.searchTimer != null) {
            owner.searchTimer.cancel();
            owner.searchTimer.start();
        }

        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning true marks submit as handled, so SearchView takes no default action, and a
        // submit starts no search here.
        return true;
    }
}
