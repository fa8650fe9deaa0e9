/*
 * Named worker thread that collects values from the source sequence through the grid, builds
 * groups from the result, then hands a ChartSortRefreshTask to grid.postLater.
 */
package com.pelrizo.more.channel.javaandroid.fields.legacy;

import com.pelrizo.java.util.Sequence;
import com.pelrizo.more.channel.javaandroid.fields.controls.charts.ChartHostView;

class ChartSortThread extends Thread
{
    final LegacyGridController grid;
    final Sequence sourceData;
    final ChartHostView chartItem;

    ChartSortThread(LegacyGridController controller, String s, Sequence sequence, ChartHostView view)
    {
        super(s);
        grid = controller;
        sourceData = sequence;
        chartItem = view;
    }

    public void run()
    {
        Sequence sequence = grid.collectValues(sourceData);
        
        grid.buildGroups(sequence);
        // The refresh task is posted only after buildGroups has returned on this thread, so the
        // groups are built before it exists.
        grid.postLater(new ChartSortRefreshTask(this));
    }
}
