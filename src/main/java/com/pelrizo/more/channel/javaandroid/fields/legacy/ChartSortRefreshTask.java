package com.pelrizo.more.channel.javaandroid.fields.legacy;

class ChartSortRefreshTask
    implements Runnable
{
    final ChartSortThread sortThread;

    ChartSortRefreshTask(ChartSortThread chartsortthread)
    {
        sortThread = chartsortthread;
    }

    public void run()
    {
        sortThread.chartItem.getChartControl().setLoading(false, true);
        sortThread.chartItem.getChartControl().setSelectionActive(true);
        // The selection is shown in the detail panel only when the panel exists and the chart still
        // has a selected index path.
        if(sortThread.grid.detailPanel != null && sortThread.chartItem.getChartControl().getSelectedIndexPath() != null)
        {
            sortThread.grid.updateDetailPanel(sortThread.chartItem.getChartControl().getSelectedIndexPath());
        }
    }
}
