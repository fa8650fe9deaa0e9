/*
 * Restarts the owner's refreshTimer on every query change; submit returns true so SearchView
 * treats the query as handled, while change returns false so default handling still runs.
 */
package com.pelrizo.more.channel.javaandroid.fields;

import android.widget.SearchView;

class SearchQueryListener implements SearchView.OnQueryTextListener {
    final AbstractListField owner;

    SearchQueryListener(AbstractListField owner) {
        this.owner = owner;
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        return true;
    }

    @Override
    public boolean onQueryTextChange(String s) {
        if(owner.refreshTimer != null) {
            owner.refreshTimer.cancel();
            owner.refreshTimer.start();
        }

        return false;
    }
}
