package com.pelrizo.more.channel.javaandroid.fields.legacy;

import android.content.DialogInterface;
import android.view.View;

/**
 * The Class GridDialogClickListener.
 */
class GridDialogClickListener implements DialogInterface.OnClickListener {

    /** The grid. */
    final ContainerGrid_legacy grid;

    /** The view. */
    final View view;

    /** The item. */
    final RequestState item;

    /**
     * Instantiates a new grid dialog click listener.
     * 
     * @param grid
     *            the grid
     * @param view
     *            the view
     * @param item
     *            the item
     */
    GridDialogClickListener(ContainerGrid_legacy grid, View view,
            RequestState item) {
        this.grid = grid;
        this.view = view;
        this.item = item;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only the positive button selects the row for the view it was shown for; any other button
        // does nothing here.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            grid.selectRow(view, item);
        }
    }
}
