/*
 * On SearchView close, marks the filter dirty, makes the view iconified by default and shows the
 * filter dialog with no image.
 */
package com.pelrizo.more.channel.javaandroid.fields;

import android.widget.SearchView;

class SearchCloseListener implements SearchView.OnCloseListener {
    final AbstractListField owner;

    SearchCloseListener(AbstractListField owner) {
        this.owner = owner;
    }

    @Override
    public boolean onClose() {
        owner.filterDirty = true;
        owner.searchView.setIconifiedByDefault(true);
        owner.showFilterDialog(null);
        // False lets SearchView carry on with its default close behaviour.
        return false;
    }
}
