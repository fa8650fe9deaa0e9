package com.pelrizo.more.channel.javaandroid.fields.legacy;

import com.pelrizo.more.channel.javaandroid.fields.controls.charts.ChartHostView;

/**
 * Redraws the chart and then shows its current selection in the detail panel, when there is one.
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
        chartItem.getChartControl().setLoading(false, true);
        chartItem.getChartControl().setSelectionActive(true);
        if(grid.detailPanel != null && chartItem.getChartControl().getSelectedIndexPath() != null)
        {
            grid.updateDetailPanel(chartItem.getChartControl().getSelectedIndexPath());
        }
    }
}
