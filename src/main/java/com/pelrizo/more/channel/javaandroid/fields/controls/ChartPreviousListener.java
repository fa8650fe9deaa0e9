/*
 * Click handler that first toggles the chart's collapsed state, then shows "<<" on the toggle
 * button when collapsed and clears its text otherwise.
 */
package com.pelrizo.more.channel.javaandroid.fields.controls;

import android.view.View;

class ChartPreviousListener implements View.OnClickListener {

	final CtrlContainerChart chart;
	
	ChartPreviousListener(CtrlContainerChart chart) {
		this.chart = chart;
	}

	@Override
	public void onClick(View view) {
		chart.toggleCollapsed(view);
		chart.toggleButton.setText(chart.collapsed ?  "<<" : "");
	}
}
