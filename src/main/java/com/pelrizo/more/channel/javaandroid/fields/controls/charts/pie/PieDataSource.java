/*
 * Supplies a scroll view with its series count and one pie view per series index.
 */
package com.pelrizo.more.channel.javaandroid.fields.controls.charts.pie;

public interface PieDataSource {

	public int getSeriesCount(ContainerChartPieScrollView csv);
	
	public PieChartView2 getSeriesView(ContainerChartPieScrollView csv, int series);
	
}
