package com.pelrizo.more.channel.javaandroid.fields.legacy;

/**
 * The Class GridRetryLoader.
 */
class GridRetryLoader extends Thread {

    /** The grid. */
    final ContainerGrid_legacy grid;

    /** The index. */
    final int index;

    /**
     * Instantiates a new grid retry loader.
     * 
     * @param grid
     *            the grid
     * @param threadName
     *            the thread name
     * @param index
     *            the index
     */
    GridRetryLoader(ContainerGrid_legacy grid, String threadName, int index) {
        super(threadName);
        this.grid = grid;
        this.index = index;
    }

    @Override
    public void run() {
        // Only when the page request returns false does this wait one second and then show the
        // page. Interruption of the wait is ignored.
        if (!grid.requestPage(index)) {
            try {
                sleep(1 * 1000);
            } catch (Exception e) {
            }

            grid.showPage(index);
        }
    }
}
