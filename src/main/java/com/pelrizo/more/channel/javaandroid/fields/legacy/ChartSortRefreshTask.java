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
        sortThread.chartItem.getChartControl().e(false, true);
        sortThread.chartItem.getChartControl().ds(true);
        // The selection is pushed back to the grid only when someone listens and the chart still
        // has a selected index path.
        if(sortThread.grid.selectionListener != null && sortThread.chartItem.getChartControl().getSelectedIndexPath() != null)
        {
            sortThread.grid.selectIndexPath(sortThread.chartItem.getChartControl().getSelectedIndexPath());
        }
    }
}
