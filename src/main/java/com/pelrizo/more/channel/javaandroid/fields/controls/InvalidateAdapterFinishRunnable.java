/*
 * Posted to the main thread at the end of rebuildItems; it invalidates the existing adapter so the
 * rows redraw from the new filterItems.
 */
package com.pelrizo.more.channel.javaandroid.fields.controls;

class InvalidateAdapterFinishRunnable implements Runnable {

    final FilterOptionsListView owner;

    InvalidateAdapterFinishRunnable(FilterOptionsListView filteroptionslistview) {
        this.owner = filteroptionslistview;
    }

    public void run() {
        ((GridAdapterBase)owner.mAdapter).notifyDataSetInvalidated();
    }
}
