/*
 * Pair of callbacks for a chart point; each receives the chart plus the series and point indexes.
 */
package com.pelrizo.more.channel.javaandroid.fields.controls;

public interface ChartPointListener {
	void onPointSelected(CtrlContainerChart chart, int seriesIndex, int pointIndex);
	void onPointClicked(CtrlContainerChart chart, int seriesIndex, int pointIndex);
}
