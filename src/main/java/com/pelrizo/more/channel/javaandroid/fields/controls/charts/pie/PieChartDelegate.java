/*
 * A chart point listener that also builds slice label text. PieChartView passes item -1 for a
 * series' initial label.
 */
package com.pelrizo.more.channel.javaandroid.fields.controls.charts.pie;

import android.text.SpannableStringBuilder;

import com.pelrizo.more.channel.javaandroid.fields.controls.CtrlContainerChart;
import com.pelrizo.more.channel.javaandroid.fields.controls.ChartPointListener;

public interface PieChartDelegate extends ChartPointListener {
	
	public SpannableStringBuilder formatLabel(CtrlContainerChart sender, int item, int series, PieSliceValue value);
	
}
