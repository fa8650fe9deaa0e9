/*
 * Posted at the start of rebuildItems when an adapter exists; it invalidates that adapter while
 * the filter items are being rebuilt.
 */
package com.pelrizo.more.channel.javaandroid.fields.controls;

class InvalidateAdapterRunnable implements Runnable {

    final FilterOptionsListView owner;

    InvalidateAdapterRunnable(FilterOptionsListView filteroptionslistview) {
        this.owner = filteroptionslistview;
    }

    public void run() {
        ((GridAdapterBase)owner.mAdapter).notifyDataSetInvalidated();
    }
}
