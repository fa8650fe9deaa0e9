package com.pelrizo.more.channel.javaandroid.fields.legacy;

/**
 * The Class GridFieldLoader.
 */
class GridFieldLoader extends Thread {

    /** The grid. */
    final ContainerGrid_legacy grid;

    /** The index. */
    final int index;

    /** The field name. */
    final String fieldName;

    /**
     * Instantiates a new grid field loader.
     * 
     * @param grid
     *            the grid
     * @param threadName
     *            the thread name
     * @param index
     *            the index
     * @param fieldName
     *            the field name
     */
    GridFieldLoader(ContainerGrid_legacy grid, String threadName, int index,
            String fieldName) {
        super(threadName);
        this.grid = grid;
        this.index = index;
        this.fieldName = fieldName;
    }

    @Override
    public void run() {
        // When a pending loader is set, the index is handed to it instead of being selected and
        // processed here. Exceptions from selecting or processing are swallowed on this thread.
        if (grid.pendingLoader == null) {
            try {
                grid.setPage(index);
                grid.page.convert(fieldName);
            } catch (Exception e) {
            }
        } else {
            grid.pendingLoader.onIndexChanged(index);
        }
    }
}
