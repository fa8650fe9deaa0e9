/*
 * Formats axis values by passing each one to the chart's getCategoryLabel, and keeps no state of
 * its own.
 */
package com.pelrizo.more.channel.javaandroid.fields;

import com.pelrizo.more.channel.javaandroid.fields.controls.ValueFormatter;

class ChartAxisLabelFormatter implements ValueFormatter {
	
	final Chart chart;
	
	ChartAxisLabelFormatter(Chart chart) {
		this.chart = chart;
	}

	@Override
	public String format(Object value) {
		return chart.getCategoryLabel(value);
	}
}
