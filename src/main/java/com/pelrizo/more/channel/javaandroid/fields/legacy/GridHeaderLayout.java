/*
 * Stacks a grid's optional header row, its no-entries layout and its adapter view vertically, and
 * rebuilds the grid when the configuration changes. The header row is added empty and filled later
 * by a posted binder. Header height reads zero when the grid's header is hidden, because
 * headerView is then never created.
 */
package com.pelrizo.more.channel.javaandroid.fields.legacy;

import android.content.Context;
import android.content.res.Configuration;
import android.widget.LinearLayout;

/**
 * The Class GridHeaderLayout.
 */
public class GridHeaderLayout extends LinearLayout {

    /** The grid. */
    final ContainerGrid_legacy grid;

    /** The header view. */
    protected LinearLayout headerView;

    /**
     * Instantiates a new grid header layout.
     * 
     * @param grid
     *            the grid
     * @param context
     *            the context
     */
    public GridHeaderLayout(ContainerGrid_legacy grid, Context context) {
        super(context);
        this.grid = grid;

        setOrientation(LinearLayout.VERTICAL);

        if (!grid.headerHidden) {
            headerView = new LinearLayout(context);

            // The zero delay still defers buildHeader to a later message-loop pass, after this
            // constructor returns, so the empty headerView added below is filled in then.
            postDelayed(new GridHeaderBinder(this, grid), 0);

            if (headerView != null)
                addViewInLayout(headerView, -1, new LayoutParams(
                        LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT),
                        true);
        }

        if (grid.noEntriesLayout != null)
            addViewInLayout(grid.noEntriesLayout, -1,
                    new LayoutParams(LayoutParams.MATCH_PARENT,
                            LayoutParams.WRAP_CONTENT),
                    true);

        // A root grid's list gets zero height with weight 1 so it takes the remaining space; a
        // nested grid's list wraps its content.
        if (grid.isRoot())
            addViewInLayout(grid.getAdapterView(), -1, new LayoutParams(
                    LayoutParams.MATCH_PARENT, 0, 1), true);
        else
            addViewInLayout(grid.getAdapterView(), -1, new LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT),
                    true);
    }

    /**
     * Checks for header view.
     * 
     * @return true, if successful
     */
    public boolean hasHeader() {
        return headerView != null;
    }

    /**
     * Gets the header height.
     * 
     * @return the header height
     */
    public int getHeaderHeight() {
        return (hasHeader() ? headerView.getHeight() : 0);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (grid.getPage() != null) {
            grid.updateColumnCount(newConfig);
            // Detaching the adapter before setValue makes the list rebuild its rows under the
            // column count just updated.
            grid.getAdapterView().setAdapter(null);
            grid.setValue(grid.getValue());

            grid.buildHeader(headerView);
        }
    }
}
