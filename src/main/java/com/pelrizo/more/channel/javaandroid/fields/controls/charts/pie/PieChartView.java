/*
 * A pie chart control that serves as both the data source and the listener for its scroll view. It
 * turns each chart series into a PieChartView2 built from chartDataSource values, and lists the
 * first series' points as legend rows. Selecting or deselecting a slice records the row, forwards
 * the event to chartDelegate, and schedules a PieRefreshTask 100 ms later to relabel the slices.
 * Labels are formatted by the PieChartDelegate captured in setChartDelegate, which must be set
 * before any series with points is built.
 */
package com.pelrizo.more.channel.javaandroid.fields.controls.charts.pie;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.pelrizo.java.util.ArrayList;
import com.pelrizo.java.util.Sequence;
import com.pelrizo.more.channel.javaandroid.fields.controls.CtrlContainerChart;
import com.pelrizo.more.channel.javaandroid.fields.controls.GridPosition;
import com.pelrizo.more.channel.javaandroid.fields.controls.ChartPointListener;
import com.pelrizo.more.channel.javaandroid.presentation.utils.UiHelper;

/**
 * Pie chart implementation for data displaying
 */
@SuppressLint("DrawAllocation")
public class PieChartView extends CtrlContainerChart implements PieDataSource, PieScrollListener {

	protected static final int ICON_SIZE = 22;

	protected ContainerChartPieScrollView scrollView;
	
	protected PieChartDelegate pieDelegate;

	protected GridPosition selectedItem;

	protected int selectedRow;

	protected boolean pendingRefresh;
	
	public PieChartView(Context context) {
		super(context);
		
		chartType = Type.Pie;
		setRenderMode(Orientation.Horizontal);
	}

	/**
	 * Each selection change reposts this shared task.
	 */
	protected Runnable refreshTask = new PieRefreshTask(this);

	@Override
	public int getSeriesCount(ContainerChartPieScrollView plotScrollView) {
		return chartDataSource.getSeriesCount(this);
	}
	
	@Override
	public View getRowView(int i, int rowIndex, View view, ViewGroup parent) {
		
		// A fresh legend view is built on each call and the passed view is ignored; the rows use
		// series 0's labels and colours.
		PieLegendItemView lv = new PieLegendItemView(getContext());
		lv.setMinimumHeight(UiHelper.dpToPxInt(48, getContext()));
		lv.labelView.setText(chartDataSource.getLabel(this, rowIndex, 0));
		lv.setCategoryColor(chartDataSource.getColorIndex(this, 
			rowIndex, 0));
		
		return lv;
	}

	@Override
	public View getSectionHeaderView(int i, View view, ViewGroup viewGroup) {
		
		TextView labelView = new TextView(getContext());
		
		return labelView;
	}	
	
	/**
	 * Builds a new view for the series. Every slice carries the series total as seriesTotal; values 2,
	 * 3 and 5 give each slice a seriesTotal of 10.
	 */
	@Override
	public PieChartView2 getSeriesView(ContainerChartPieScrollView plotScrollView, int seriesIndex) {

		PieChartView2 pieChartView2 = null;
		
		float seriesTotal = sumValues(seriesIndex);
		
		Sequence items = new ArrayList();
		
		pieChartView2 = new PieChartView2(getContext());
		
		for (int i = 0; i < chartDataSource.getPointCount(this, seriesIndex); ++i) {
			PieSliceValue item = new PieSliceValue();
			item.setSeriesTotal(seriesTotal);
			item.setValue(chartDataSource.getValueAt(this, i, seriesIndex));
			item.setColor(chartDataSource.getColorIndex(this, 
				i, seriesIndex));
			items.add(item);
		}
		
		pieChartView2.setItemValues(items);
		
		// The series name comes from the value text of the series' first point; an empty series
		// gets null.
		if (pieChartView2.getItemValues().count() > 0) {
			pieChartView2.setSeriesName(chartDataSource.getValueText(this, 0, seriesIndex));	
		} else {
			pieChartView2.setSeriesName(null);
		}
		
		if (items.count() > 0) {
			// The initial label uses item -1 and the first slice; pieDelegate must be non-null
			// here.
			SpannableStringBuilder formatedString = pieDelegate.formatLabel(
					this, 
					-1, 
					seriesIndex, 
					(PieSliceValue) items.get(0));
			pieChartView2.setAttributedLabelText(formatedString);
		}

		return pieChartView2;
	}
	
	protected void updateSliceLabel(int item, int seriesIndex, PieChartView2 container, PieSliceValue plotDataItem)
	{
		SpannableStringBuilder formatedString = pieDelegate.formatLabel(this, item, 
			seriesIndex, plotDataItem);
		container.applyLabelText(formatedString, true);
	}

	@Override
	public void onSectionItemClick(AdapterView<?> av, View view, int section, int row, long id) {

		// The legend has one section, so a row tap selects that slice in series 0 and highlights
		// it across every series that has a view.
		scrollView.selectItem(new GridPosition(row, section));
		
	}

	@Override
	public void onSliceSelected(ContainerChartPieScrollView plotScrollView, GridPosition item) {

		chartDelegate.onPointClicked(this, item.getRow(), item.getColumn());
		selectedItem = item;
		selectedRow = item.getRow();
		
		// Removing the pending task first means several changes within 100 ms lead to a single
		// refresh.
		removeCallbacks(refreshTask);
		postDelayed(refreshTask, 100);
		
		notifyDataSetChanged();
	}

	protected ContainerChartPieScrollView getScrollView() {
		
		// Created on first use, with the delegate and data source wired in before any count or
		// layout call needs them.
		if (scrollView == null) {
			scrollView = new ContainerChartPieScrollView(getContext());
			scrollView.setBackgroundColor(Color.TRANSPARENT);
			scrollView.setChartScrollViewDelegate(this);
			scrollView.setChartScrollViewDataSource(this);
		}

		return scrollView;
	}

	@Override
	public Object getRowItem(int section, int row) {
		return null;
	}

	@Override
	public int getSectionCount() {
		return 1;	}

	@Override
	public int getSectionRowCount(int section) {
		// The legend lists the points of series 0 only.
		return chartDataSource.getPointCount(this, 0);
	}

	@Override
	public boolean isRowEnabled(int section, int row) { return true; }

	@Override
	public void onSliceDeselected(ContainerChartPieScrollView plotScrollView, GridPosition item) {
		
		chartDelegate.onPointSelected(this, item.getRow(), item.getColumn());
		selectedItem = item;
		// -1 marks that no slice is selected; the refresh task passes this row on to formatLabel.
		selectedRow = -1;
		
		removeCallbacks(refreshTask);
		postDelayed(refreshTask, 100);
		
		notifyDataSetChanged();
	}

	@Override
	public Object getSectionHeaderItem(int section) { return null; }

	@Override
	public boolean hasSectionHeader(int section) {
		return true;
	}

	@Override
	public void setSelectionActive(boolean active) {
		
		getScrollView().invalidateLayout();
		
		boolean hasItems = getScrollView().getCount() > 0;
		boolean isMinimized = minimizedLabel.getVisibility() == View.VISIBLE;
		
		// The no-data label appears only when there are no series and the minimised label is
		// hidden.
		noDataLabel.setVisibility(hasItems || isMinimized ? View.INVISIBLE : View.VISIBLE);
		
		super.setSelectionActive(active);
	}

	protected float sumValues(int series) {
		float res = 0;

		// A series with no points sums to 0.
		for (int i = 0; i < chartDataSource.getPointCount(this, series); ++i) {
			res += chartDataSource.getValueAt(this, i, series);
		}

		return res;
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		
		super.onLayout(changed, l, t, r, b);
				
		Rect frame = new Rect();
		UiHelper.createRectFromSize(contentPanel.getWidth(),  contentPanel.getHeight()).round(frame);
		
		// The scroll view is added to contentPanel once and is then resized to fill it on every
		// layout.
		if (getScrollView().getParent() == null) {
			contentPanel.addViewInLayout(getScrollView(), -1, generateDefaultLayoutParams());	
		}
		UiHelper.layoutView(getScrollView(), frame);
	}
	
	@Override
	public void setChartDelegate(ChartPointListener delegate)
	{		
		// Only a PieChartDelegate can format labels; any other listener leaves pieDelegate as it
		// was.
		if (delegate instanceof PieChartDelegate)
			this.pieDelegate = (PieChartDelegate) delegate;
		
		super.setChartDelegate(delegate);
	}	
}
