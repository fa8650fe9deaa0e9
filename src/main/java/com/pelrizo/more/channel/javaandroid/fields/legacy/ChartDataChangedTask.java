/*
 * Runnable that, when run, calls notifyDataSetChanged on the chart control of the ChartHostView it
 * was built with; it also keeps the grid controller.
 */
package com.pelrizo.more.channel.javaandroid.fields.legacy;

import com.pelrizo.more.channel.javaandroid.fields.controls.charts.ChartHostView;

class ChartDataChangedTask
    implements Runnable
{
    final LegacyGridController grid;
    final ChartHostView chartItem;

    ChartDataChangedTask(LegacyGridController controller, ChartHostView view)
    {
        grid = controller;
        chartItem = view;
    }

    public void run()
    {
        chartItem.getChartControl().notifyDataSetChanged();
    }
}
