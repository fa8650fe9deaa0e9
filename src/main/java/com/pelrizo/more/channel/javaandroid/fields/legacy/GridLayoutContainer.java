package com.pelrizo.more.channel.javaandroid.fields.legacy;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * The Class GridLayoutContainer.
 */
class GridLayoutContainer extends LinearLayout {

    /** The grid. */
    final ContainerGrid_legacy grid;

    /**
     * Instantiates a new grid layout container.
     * 
     * @param grid
     *            the grid
     * @param context
     *            the context
     */
    GridLayoutContainer(ContainerGrid_legacy grid, Context context) {
        super(context);
        this.grid = grid;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // Runs after children are laid out, and only when the bounds changed, to avoid recomputing
        // the header margin on every pass.
        if (changed)
            grid.setHeaderTopMargin(l, t, r, b);
    }
}
