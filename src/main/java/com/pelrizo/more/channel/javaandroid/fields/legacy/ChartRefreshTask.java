/*
 * Calls setLoading(false, true) on the chart control of the view held by the ChartDataLoadThread
 * that created it.
 */
package com.pelrizo.more.channel.javaandroid.fields.legacy;

class ChartRefreshTask
    implements Runnable
{
    final ChartDataLoadThread loadThread;

    ChartRefreshTask(ChartDataLoadThread chartdataloadthread)
    {
        loadThread = chartdataloadthread;
    }

    public void run()
    {
        loadThread.chartItem.getChartControl().setLoading(false, true);
    }
}
