/*
 * Main-thread task behind setActiveFilters. It rebuilds the attribute-to-value map first and the
 * option items second, because rebuildItems marks active options from that map.
 */
package com.pelrizo.more.channel.javaandroid.fields.controls;

import com.pelrizo.java.util.Sequence;

class SetActiveFiltersRunnable implements Runnable {

    final FilterOptionsListView owner;
    final Sequence filters;

    SetActiveFiltersRunnable(FilterOptionsListView filteroptionslistview, Sequence sequence) {
        this.owner = filteroptionslistview;
        this.filters = sequence;
    }

    public void run() {
        owner.rebuildFilterValues(filters);
        owner.rebuildItems();
    }
}
