package com.pelrizo.more.channel.javaandroid.fields.legacy;

/**
 * The Class GridRefreshTask.
 */
class GridRefreshTask implements Runnable {

    /** The grid. */
    final ContainerGrid_legacy grid;

    /**
     * Instantiates a new grid refresh task.
     * 
     * @param grid
     *            the grid
     */
    GridRefreshTask(ContainerGrid_legacy grid) {
        this.grid = grid;
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Runnable#run()
     */
    @Override
    public void run() {
        // The adapter is invalidated before the rebuild. Failures in the rebuild or relayout are
        // swallowed and leave it invalidated.
        grid.adapter.invalidate();

        try {
            grid.setupAdapter();

            // The adapter view may not exist yet.
            if (grid.getAdapterView() != null)
                grid.getAdapterView().requestLayout();
        } catch (Exception e) {
        }
    }
}
