/*
 * Runnable that casts the list field's adapter view to MaxHeightTarget and gives it the stored
 * maximum height; SwipeListField.resizeToFit posts it to the main thread.
 */
package com.brarolor.grid;

import com.pelrizo.more.channel.javaandroid.fields.legacy.MaxHeightTarget;

class MaxHeightUpdater implements Runnable {
    final int maxHeight;
    final SwipeListField listField;

    MaxHeightUpdater(SwipeListField listField, int maxHeight) {
        super();
        this.listField = listField;
        this.maxHeight = maxHeight;
    }

    @Override
    public void run() {
        ((MaxHeightTarget) listField.getAdapterView()).setMaxHeight(maxHeight);
    }
}
