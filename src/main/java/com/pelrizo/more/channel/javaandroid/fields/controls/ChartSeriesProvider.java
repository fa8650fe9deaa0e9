package com.pelrizo.more.channel.javaandroid.fields.controls;

/**
 * Supplies series data to a chart. Every method receives the requesting chart, so one provider
 * instance can serve several charts.
 */
public interface ChartSeriesProvider {
	
	/*
	 * Retrieve the series count
	 */
	int getSeriesCount(CtrlContainerChart chart);
	
	/*
	 * The number of points in this series
	 */
	int getPointCount(CtrlContainerChart chart, int seriesIndex);
	
	/*
	 * The point value at
	 */
	float getValueAt(CtrlContainerChart chart, int seriesIndex, int pointIndex);
	
	/*
	 * Retrieve the start angle
	 */
	float getStartAngle(CtrlContainerChart chart, int seriesIndex);
	
	/*
	 * Retrieve the weight 
	 */
	float getWeight(CtrlContainerChart chart, int seriesIndex);
	
	/*
	 * Total count
	 */
	int getTotalCount(CtrlContainerChart chart);
	
	/*
	 * Format the value label
	 */
	String formatLabel(CtrlContainerChart chart, Object value, int index);
	
	/*
	 * Color index for the series
	 */
	int getColorIndex(CtrlContainerChart chart, int seriesIndex, int pointIndex);
	
	/*
	 * Retrieve the label
	 */
	String getLabel(CtrlContainerChart chart, int seriesIndex, int pointIndex);
	
	/*
	 * Retrieve the value text
	 */
	String getValueText(CtrlContainerChart chart, int seriesIndex, int pointIndex);
	
	/*
	 * Series type
	 */
	CtrlContainerChart.SeriesType getSeriesType(CtrlContainerChart chart, int seriesIndex);
	
	
}
