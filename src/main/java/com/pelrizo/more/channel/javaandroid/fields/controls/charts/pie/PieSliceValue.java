package com.pelrizo.more.channel.javaandroid.fields.controls.charts.pie;

import com.pelrizo.more.channel.javaandroid.fields.controls.charts.ChartSeries;

/**
 * Value of a pie chart slice
 */
public class PieSliceValue extends ChartSeries {

	/**
	 * Total of all values in the slice's series, set when the series view is built.
	 */
	protected float seriesTotal;
	
	/**
	 * Getter for seriesTotal parameter
	 * @return seriesTotal
	 */
	public float getSeriesTotal() {
		return seriesTotal;
	}

	/**
	 * Setter for seriesTotal parameter
	 * @param seriesTotal the seriesTotal to set
	 */
	public void setSeriesTotal(float seriesTotal) {
		this.seriesTotal = seriesTotal;
	}
	
}
