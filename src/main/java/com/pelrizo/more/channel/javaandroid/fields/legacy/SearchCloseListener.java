/*
 * When the search view closes, marks the filter as shown, sets the view back to iconified by
 * default and opens the filter dialog with no image view.
 */
package com.pelrizo.more.channel.javaandroid.fields.legacy;

import android.widget.SearchView;

class SearchCloseListener implements SearchView.OnCloseListener {
    final SearchableListField owner;

    SearchCloseListener(SearchableListField owner) {
        this.owner = owner;
    }

    @Override
    public boolean onClose() {
        owner.filterShown = true;
        owner.searchView.setIconifiedByDefault(true);

        owner.showFilterDialog(null);

        // Returning false lets SearchView carry on with its own close handling.
        return false;
    }
}
