package com.pelrizo.more.channel.javaandroid.fields.legacy;

/**
 * The Class GridHeaderHeightUpdater.
 */
class GridHeaderHeightUpdater implements Runnable {

    /** The grid. */
    final ContainerGrid_legacy grid;

    /** The height. */
    final int height;

    /**
     * Instantiates a new grid header height updater.
     * 
     * @param grid
     *            the grid
     * @param height
     *            the height
     */
    GridHeaderHeightUpdater(ContainerGrid_legacy grid, int height) {
        this.grid = grid;
        this.height = height;
    }

    @Override
    public void run() {
        // The no-entries layout fills the given height minus the header. Example: 400 with a 60 px
        // header leaves 340.
        grid.noEntriesLayout.getLayoutParams().height = height
                - grid.getHeaderHeight();
        grid.noEntriesLayout.requestLayout();
    }
}
