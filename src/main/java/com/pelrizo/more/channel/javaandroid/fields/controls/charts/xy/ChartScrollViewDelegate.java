/*
 * Callbacks that XyChartScrollView calls when the user selects or deselects the chart item at a
 * position.
 */
package com.pelrizo.more.channel.javaandroid.fields.controls.charts.xy;

public interface ChartScrollViewDelegate {
    public boolean onItemSelect(XyChartScrollView chartScrollView, int position);
    public boolean onItemDeselect(XyChartScrollView chartScrollView, int position);
}
