/*
 * Runs after a slice selection changes. For each series, it formats that series' label again using
 * the value of the selected slice and the owner's selectedRow.
 */
package com.pelrizo.more.channel.javaandroid.fields.controls.charts.pie;

class PieRefreshTask implements Runnable
{
	final PieChartView owner;
	
	PieRefreshTask(PieChartView owner)
	{
		this.owner = owner;
	}
	
	@Override
	public void run() {

		int i, series = owner.chartDataSource.getSeriesCount(owner);
		for (i = 0; i < series; ++i)
		{
			PieChartView2 container = owner.scrollView.getItemView(i);
			owner.updateSliceLabel(owner.selectedRow, i, container, container.getItemValueAt(owner.selectedItem.getRow()));
		}		
	}
}
