package com.pelrizo.more.channel.javaandroid.fields.legacy;

import android.view.View;
import android.view.ViewTreeObserver;

/**
 * The Class GridPreDrawListener.
 */
class GridPreDrawListener implements ViewTreeObserver.OnPreDrawListener {

    /** The grid. */
    final ContainerGrid_legacy grid;

    /** The view. */
    final View view;

    /**
     * Instantiates a new grid pre draw listener.
     * 
     * @param grid
     *            the grid
     * @param view
     *            the view
     */
    GridPreDrawListener(ContainerGrid_legacy grid, View view) {
        this.grid = grid;
        this.view = view;
    }

    @Override
    public boolean onPreDraw() {
        // Removes itself first so the resize runs only on the first pre-draw. Returning true lets
        // that frame draw.
        view.getViewTreeObserver().removeOnPreDrawListener(this);
        grid.resizeToFit();
        return true;
    }
}
