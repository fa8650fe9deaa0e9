package com.pelrizo.more.channel.javaandroid.fields.legacy;

import com.pelrizo.more.channel.javaandroid.fields.controls.charts.ChartHostView;

/**
 * Redraws the chart and then passes its current selection to the grid, if anyone listens for it.
 */
class ChartSelectionRefreshTask
    implements Runnable
{
    final LegacyGridController grid;
    final ChartHostView chartItem;

    ChartSelectionRefreshTask(LegacyGridController controller, ChartHostView view)
    {
        grid = controller;
        chartItem = view;
    }

    public void run()
    {
        chartItem.getChartControl().e(false, true);
        chartItem.getChartControl().ds(true);
        if(grid.selectionListener != null && chartItem.getChartControl().getSelectedIndexPath() != null)
        {
            grid.selectIndexPath(chartItem.getChartControl().getSelectedIndexPath());
        }
    }
}
