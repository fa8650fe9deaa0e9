package com.pelrizo.more.channel.javaandroid.fields.legacy;

/**
 * Shows the grid's current adapter in its list view: attaches it when the view holds another
 * one, otherwise tells it that the data changed.
 */
class GridRefresher implements Runnable {

    final ContainerGrid_legacy grid;

    GridRefresher(ContainerGrid_legacy grid) {
        this.grid = grid;
    }

    @Override
    public void run() {
        if (grid.getAdapterView().getAdapter() != grid.adapter) {
            grid.getAdapterView().setAdapter(grid.adapter);
        } else {
            grid.adapter.notifyDataSetChanged();
        }
    }
}
