/*
 * Touch listener for a SectionListView. Whenever the number of rows on screen differs from the
 * container's visible count, it stops the parent from intercepting the touch so the list can
 * scroll. It never consumes the event.
 */
package com.pelrizo.more.channel.javaandroid.fields.controls;

import android.view.MotionEvent;
import android.view.View;

import com.pelrizo.more.channel.javaandroid.fields.legacy.ContainerGrid_legacy;

class ParentTouchListener implements View.OnTouchListener {
    final SectionListView listView;

    final ContainerGrid_legacy gridContainer;

    ParentTouchListener(final SectionListView pListView,
                        final ContainerGrid_legacy pContainer) {
        listView = pListView;
        gridContainer = pContainer;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int firstVisibleEntry = listView.getFirstVisiblePosition();
        // Counts both ends: first 3 and last 7 give 5 visible rows.
        int visibleEntries = (listView.getLastVisiblePosition() - firstVisibleEntry) + 1;
        if(gridContainer.getVisibleCount() != visibleEntries)
            v.getParent().requestDisallowInterceptTouchEvent(true);
        return false;
    }
}
