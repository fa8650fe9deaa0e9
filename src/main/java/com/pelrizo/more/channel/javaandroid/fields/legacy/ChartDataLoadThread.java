/*
 * Named worker thread that has the grid build chart series from its data, which must be a Sequence
 * for the cast to hold, then passes a ChartRefreshTask to grid.postLater.
 */
package com.pelrizo.more.channel.javaandroid.fields.legacy;

import com.pelrizo.java.util.Sequence;
import com.pelrizo.more.channel.javaandroid.fields.controls.charts.ChartHostView;

class ChartDataLoadThread extends Thread
{
    final LegacyGridController grid;
    final Object data;
    final ChartHostView chartItem;

    ChartDataLoadThread(LegacyGridController controller, String s, Object obj, ChartHostView view)
    {
        super(s);
        grid = controller;
        data = obj;
        chartItem = view;
    }

    public void run()
    {
    	grid.buildSeries((Sequence)data);
        grid.postLater(new ChartRefreshTask(this));
    }
}
