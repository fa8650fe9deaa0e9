package com.pelrizo.more.channel.javaandroid.fields.legacy;

/**
 * The Class GridMaxHeightUpdater.
 */
class GridMaxHeightUpdater implements Runnable {

    /** The grid. */
    final ContainerGrid_legacy grid;

    /** The height. */
    final int height;

    /**
     * Instantiates a new grid max height updater.
     * 
     * @param grid
     *            the grid
     * @param height
     *            the height
     */
    GridMaxHeightUpdater(ContainerGrid_legacy grid, int height) {
        this.grid = grid;
        this.height = height;
    }

    /**
     * The adapter view must implement MaxHeightTarget, or this cast throws.
     */
    @Override
    public void run() {
        ((MaxHeightTarget) grid.getAdapterView()).setMaxHeight(height);
    }
}
