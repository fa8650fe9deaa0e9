package com.pelrizo.more.channel.javaandroid.fields.legacy;

import android.content.res.Configuration;

import com.pelrizo.more.channel.javaandroid.fields.controls.ConfigurationChangeListener;
import com.pelrizo.more.channel.javaandroid.fields.controls.MultipleOrientationListView;
import com.pelrizo.more.channel.javaandroid.presentation.utils.UiHelper;

/**
 * The Class GridMaxHeightSource.
 */
class GridMaxHeightSource implements ConfigurationChangeListener {

    /** The grid. */
    final ContainerGrid_legacy grid;

    /**
     * Instantiates a new grid max height source.
     * 
     * @param grid
     *            the grid
     */
    GridMaxHeightSource(ContainerGrid_legacy grid) {
        this.grid = grid;

    }

    @Override
    public int getLayoutMode() {

        // An explicit grid.maxHeight wins. Otherwise the grid's current value is used, and only
        // when that is not positive is half of the screen height in pixels used.
        int maxheight = 0;

        if (grid.maxHeight > 0)
            maxheight = grid.maxHeight;
        else {
            maxheight = grid.getMaxHeight();

            if (maxheight <= 0) {
                // The fallback is written to the list view, so later calls read it back instead of
                // recomputing it.
                maxheight = (int) (grid
                                .getContext()
                                .getResources()
                                .getDisplayMetrics().heightPixels * 0.5);

                ((MultipleOrientationListView) grid.getAdapterView())
                        .setMaxHeight(maxheight);
            }
        }

        return maxheight;
    }

    /**
     * The limit is recomputed on every configuration change. The adapter view must be a
     * MultipleOrientationListView.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        ((MultipleOrientationListView) grid.getAdapterView())
                .setMaxHeight(getLayoutMode());
    }
}
