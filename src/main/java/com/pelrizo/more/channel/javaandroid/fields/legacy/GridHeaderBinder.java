package com.pelrizo.more.channel.javaandroid.fields.legacy;

/**
 * The Class GridHeaderBinder.
 */
class GridHeaderBinder implements Runnable {

    /** The header. */
    final GridHeaderLayout header;

    /** The grid. */
    final ContainerGrid_legacy grid;

    /**
     * Instantiates a new grid header binder.
     * 
     * @param header
     *            the header
     * @param grid
     *            the grid
     */
    GridHeaderBinder(GridHeaderLayout header, ContainerGrid_legacy grid) {
        this.header = header;
        this.grid = grid;
    }

    @Override
    public void run() {
        // Only posted when the header is shown, so headerView is set here.
        header.grid.buildHeader(header.headerView);
    }
}
