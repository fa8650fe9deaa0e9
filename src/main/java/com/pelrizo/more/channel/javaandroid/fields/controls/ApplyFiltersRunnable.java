/*
 * Runnable that calls the owning filter list's applyFilters, so that filter reporting can be
 * posted or delayed on the view.
 */
package com.pelrizo.more.channel.javaandroid.fields.controls;

class ApplyFiltersRunnable implements Runnable {

    final FilterOptionsListView owner;

    ApplyFiltersRunnable(FilterOptionsListView filteroptionslistview) {
        this.owner = filteroptionslistview;
    }

    public void run() {
        owner.applyFilters();
    }
}
