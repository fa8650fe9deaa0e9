package com.pelrizo.more.channel.javaandroid.fields.legacy;

import com.pelrizo.more.util.java.logging.Logger;

/**
 * The Class GridPositionUpdater.
 */
class GridPositionUpdater implements Runnable {

    /** The grid. */
    final ContainerGrid_legacy grid;

    /** The position. */
    final int position;

    /**
     * Instantiates a new grid position updater.
     * 
     * @param grid
     *            the grid
     * @param pos
     *            the pos
     */
    GridPositionUpdater(ContainerGrid_legacy grid, int pos) {
        this.grid = grid;
        position = pos;
    }

    @Override
    public void run() {
        grid.adapter.invalidate();

        try {
            // Set before setupAdapter so the rebuilt adapter counts the rows loaded so far (layoutId
            // is its count while it has no values). Failures are logged, not rethrown.
            grid.layoutId = position;
            grid.setupAdapter();
        } catch (Exception e) {
            Logger.error(ContainerGrid_legacy.log, e.toString());
        }
    }
}
