/*
 * Supplies XyChartScrollView with its item count and builds the chart view for each position,
 * optionally including previous data.
 */
package com.pelrizo.more.channel.javaandroid.fields.controls.charts.xy;

public interface ChartScrollViewDatasource {
    public int getItemCount(XyChartScrollView chartScrollView);
    public ContainerChartXY createItemView(XyChartScrollView chartScrollView, int position, boolean loadPreviousData);
}
