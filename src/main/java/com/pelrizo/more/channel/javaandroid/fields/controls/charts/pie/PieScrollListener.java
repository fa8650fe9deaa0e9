/*
 * Receives slice selection changes; the position's row is the slice index and its column is the
 * series index.
 */
package com.pelrizo.more.channel.javaandroid.fields.controls.charts.pie;

import com.pelrizo.more.channel.javaandroid.fields.controls.GridPosition;

public interface PieScrollListener {

	public void onSliceSelected(ContainerChartPieScrollView scrollView, GridPosition item);

	public void onSliceDeselected(ContainerChartPieScrollView scrollView, GridPosition item);

}
