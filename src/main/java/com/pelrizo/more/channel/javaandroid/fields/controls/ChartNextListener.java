/*
 * Click handler that first toggles the chart's collapsed state, then labels the toggle button "<<"
 * when collapsed and ">>" when expanded.
 */
package com.pelrizo.more.channel.javaandroid.fields.controls;

import android.view.View;

class ChartNextListener implements View.OnClickListener {
	final CtrlContainerChart chart;
	
	ChartNextListener(CtrlContainerChart chart) {
		this.chart = chart;
	}
	
	@Override
	public void onClick(View view) {
		chart.toggleCollapsed(view);
		chart.toggleButton.setText(chart.collapsed ? "<<" : ">>");
	}
} // end of ChartNextListener
