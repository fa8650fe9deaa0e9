/*
 * Invalidates the chart's view, taken as a ChartView from the chart's context, so it redraws when
 * this runs.
 */
package com.pelrizo.more.channel.javaandroid.fields;

import com.pelrizo.more.channel.javaandroid.fields.controls.ChartView;

class ChartInvalidateTask implements Runnable {
    final Chart chart;

    ChartInvalidateTask(Chart chart) {
        this.chart = chart;
    }

    @Override
    public void run() {
        ((ChartView) chart.context).invalidate();
    }
}
