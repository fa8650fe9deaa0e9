/*
 * Formats data values by passing each one to the chart's getValueLabel, and keeps no state of its
 * own.
 */
package com.pelrizo.more.channel.javaandroid.fields;

import com.pelrizo.more.channel.javaandroid.fields.controls.ValueFormatter;

class ChartValueLabelFormatter implements ValueFormatter {
	
	final Chart chart;
	
	ChartValueLabelFormatter(Chart chart) {
		this.chart = chart;
	}

	@Override
	public String format(Object value) {
		return chart.getValueLabel(value);
	}
}
