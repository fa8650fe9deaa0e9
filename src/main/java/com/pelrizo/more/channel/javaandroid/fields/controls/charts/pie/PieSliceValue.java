package com.pelrizo.more.channel.javaandroid.fields.controls.charts.pie;

import com.pelrizo.more.channel.javaandroid.fields.controls.charts.ChartSeries;

/**
 * Value of a pie chart slice
 */
public class PieSliceValue extends ChartSeries {

	/**
	 * Total of all values in the slice's series, set when the series view is built.
	 */
	protected float weight2;
	
	/**
	 * Getter for weight2 parameter
	 * @return weight2
	 */
	public float getWeight2() {
		return weight2;
	}

	/**
	 * Setter for weight2 parameter
	 * @param weight2 the weight2 to set
	 */
	public void setWeight2(float weight2) {
		this.weight2 = weight2;
	}
	
}
