/*
 * Lets a Chart act as a ValueFormatter by handing each input to the chart's getSeriesLabel and
 * returning that label.
 */
package com.pelrizo.more.channel.javaandroid.fields;

import com.pelrizo.more.channel.javaandroid.fields.controls.ValueFormatter;

class ChartValueFormatter implements ValueFormatter {
    final Chart chart;

    ChartValueFormatter(Chart chart) {
        this.chart = chart;
    }

    @Override
    public String format(Object input) {
        return chart.getSeriesLabel(input);
    }
}
