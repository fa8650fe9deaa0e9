/*
 * Turns a ChartCompletionDataSource into a sequence of group dictionaries and shows them in a
 * vertical MultipleOrientationListView through a ChartCompletionAdapter. setChartDelegate creates
 * that adapter from the chart delegate, so it has to run before setSelectionActive or
 * getSectionRowCount use the adapter. setSelectionActive reads one section per completion item at
 * series rank 0 and, when there is more than one series, child groups at rank 1. For every time
 * index it stores the value, its formatted text and its color. onLayout keeps the list attached to
 * the content panel and places it below the caption label.
 */
package com.pelrizo.more.channel.javaandroid.fields.controls.charts.completion;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.pelrizo.java.util.ArrayList;
import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.java.util.Hashtable;
import com.pelrizo.java.util.Sequence;
import com.pelrizo.more.channel.javaandroid.fields.controls.ChartPointListener;
import com.pelrizo.more.channel.javaandroid.fields.controls.ChartSeriesProvider;
import com.pelrizo.more.channel.javaandroid.fields.controls.CtrlContainerChart;
import com.pelrizo.more.channel.javaandroid.fields.controls.GridPosition;
import com.pelrizo.more.channel.javaandroid.fields.controls.MultipleOrientationListView;
import com.pelrizo.more.channel.javaandroid.presentation.utils.UiHelper;

/**
 * A chart that shows groups of values, with child groups when the data source provides more than one series.
 * 
 */
@SuppressLint("DrawAllocation") public class ChartCompletionView extends CtrlContainerChart {
	public ChartCompletionView(Context context) {
		super(context);
		
		// The list fills the content panel.
		contentPanel.addView(getListView(), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	}

	/**
	 * Unused in the shown methods; row heights come from
	 * ContainerChartCompletionCtrlItemView.Style instead.
	 */
	protected static final int ROW_PADDING = 10;
	protected static final int HEADER_ROW_HEIGHT = 22;
	
	/**
	 * @see com.pelrizo.more.channel.javaandroid.fields.controls.CtrlContainerChart#getRowView(int, int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getRowView(int groupPosition, int childPosition, View convertView, ViewGroup parent) {
		ChartCompletionDataSource dataSource = (ChartCompletionDataSource)chartDataSource;
		CompletionItemView view = new CompletionItemView(getContext());
		
		// Rows are at least 48 dp tall, converted to pixels for the current display density.
		view.setMinimumHeight(UiHelper.dpToPxInt(48, getContext()));
		// The row's color comes from series rank 0, at the row as column and the group as section.
		view.setSeriesColor(dataSource.getColor(this, new GridPosition(childPosition,  groupPosition), childPosition, 0));
		view.labelView.setText(dataSource.getLabel(this, childPosition, 0));
		
		return view;
	}

	/**
	 * @see com.pelrizo.more.channel.javaandroid.fields.controls.CtrlContainerChart#getSectionHeaderView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
		return new LinearLayout(getContext());
	}

	/**
	 * @see com.pelrizo.more.channel.javaandroid.fields.controls.CtrlContainerChart#layoutCaption(android.graphics.Rect)
	 */
	@Override
	protected void layoutCaption(Rect layout) {
	}

	/**
	 * @see com.pelrizo.more.channel.javaandroid.fields.controls.CtrlContainerChart#getSectionCount()
	 */
	@Override
	public int getSectionCount() {
		// All rows belong to a single section.
		return 1;
	}
	
	private MultipleOrientationListView listView;
	private ChartCompletionAdapter adapter;
	
	/**
	 * Returns the list view that shows the groups, creating it when needed.
	 */
	protected MultipleOrientationListView getListView() {
		// Created lazily so the constructor and onLayout share the same instance.
		if(listView == null) {
			listView = new MultipleOrientationListView(getContext(), null);
			listView.setOrientation(MultipleOrientationListView.Orientation.Vertical);
		}
		
		return listView;
	}
	
	/**
	 * @see com.pelrizo.more.channel.javaandroid.fields.controls.CtrlContainerChart#getRowItem(int, int)
	 */
	@Override
	public Object getRowItem(int groupPosition, int childPosition) {
		// Rows carry no item object and are disabled, so selection is handled by the list adapter
		// rather than by these rows.
		return null;
	}

	/**
	 * @see com.pelrizo.more.channel.javaandroid.fields.controls.CtrlContainerChart#isRowEnabled(int, int)
	 */
	@Override
	public boolean isRowEnabled(int groupPosition, int childPosition) {
		return false;
	}
	
	/**
	 * Rebuilds the groups from the data source and hands them to the adapter.
	 */
	@Override
	public void setSelectionActive(boolean active) {
		// The method name notwithstanding, this rebuilds every group from the data source and
		// replaces the adapter's groups; the argument is not read.
		Sequence items = new ArrayList();
		ChartCompletionDataSource dataSource = (ChartCompletionDataSource)chartDataSource;
		int seriesCount = dataSource.getSeriesCount(this);
		int totalValues = dataSource.getTotalCount(this);
		// The number of sections is the completion count at position 0 of series rank 0.
		int groupCount = dataSource.getCompletionCount(this, 0, 0);
		
		for (int indexSection = 0; indexSection < groupCount; indexSection++) {
			// Sections use row 0 of their own section index, and child groups below use their own
			// index as the row.
			GridPosition indexPathSection = new GridPosition(0, indexSection);
			Dictionary2 section = new Hashtable();
			
			// The keys are written as literals, but they must equal the ChartDataKeys constants
			// that the adapter reads. Sections start collapsed.
			section.put("__expanded__", false);
			section.put("__name__", dataSource.getLabel(this, indexPathSection, 0, 0));
			
			Sequence values = new ArrayList();
			Sequence labels = new ArrayList();
			Sequence colors = new ArrayList();
			
			// Example: with a total count of 4, each section gets four values, four formatted
			// strings and four colors, in time order.
			for (int indexTime = 0; indexTime < totalValues; indexTime++) {
				// getCompletionValue returns a float, so the value is boxed to Float, which is the type
				// scaleValue casts to.
				Float value = dataSource.getCompletionValue(this, indexPathSection, indexTime, 0);
				
				values.add(value);
				labels.add(dataSource.formatValue(this, value, indexTime, 0));
				colors.add(dataSource.getColor(this, indexPathSection, indexTime, 0));
			}
			
			section.put("__values__", values);
			section.put("__formattedValues__", labels);
			section.put("__colors__", colors);
			
			// Child groups exist only with two or more series. Example: seriesCount 2 and a rank-1
			// completion count of 3 for this section give three children.
			if(seriesCount > 1) {
				int groupedCount = dataSource.getCompletionCount(this, indexSection, 1);
				Sequence groups = new ArrayList();
				
				// The children sequence is stored before it is filled; the same instance fills up
				// in the loop below.
				section.put("__children__", groups);
				
				for (int indexGroup = 0; indexGroup < groupedCount; indexGroup++) {
					GridPosition indexPathGroup = new GridPosition(indexGroup, indexSection);
					// Child dictionaries carry no expanded flag and no children of their own.
					Dictionary2 group = new Hashtable();
					
					group.put("__name__", dataSource.getLabel(this, indexPathGroup, 0, 1));
					
					Sequence values2 = new ArrayList();
					Sequence labels2 = new ArrayList();
					Sequence colors2 = new ArrayList();
					
					for (int indexTime = 0; indexTime < totalValues; indexTime++) {
						Float value = dataSource.getCompletionValue(this, indexPathGroup, indexTime, 1);
						
						values2.add(value);
						labels2.add(dataSource.formatValue(this, value, indexTime, 1));
						colors2.add(dataSource.getColor(this, indexPathGroup, indexTime, 1));
					}
					
					group.put("__values__", values2);
					group.put("__formattedValues__", labels2);
					group.put("__colors__", colors2);
					
					groups.add(group);
				}
			}
			
			items.add(section);
		}
		
		// Requires setChartDelegate to have created the adapter first.
		adapter.setGroups(items);
		
		// Despite its name, this flag is true when data exists or the minimized label shows. The
		// no-data label therefore becomes visible only when there are no groups and the minimized
		// label is hidden.
		boolean isNoDataLabelVisible = items.count() > 0 || minimizedLabel.getVisibility() == View.VISIBLE;
		
		noDataLabel.setVisibility(isNoDataLabelVisible ? View.INVISIBLE : View.VISIBLE);
	}
	
	protected void layoutListView(Rect layout) {
		// Uses the inherited caption layout, because this class overrides layoutCaption to do
		// nothing.
		super.layoutCaption(layout);
	}
	
	/**
	 * @see com.pelrizo.more.channel.javaandroid.fields.controls.CtrlContainerChart#getSectionRowCount(int)
	 */
	@Override
	public int getSectionRowCount(int section) {
		// Zero while the adapter holds no groups; otherwise the data source's total value count.
		int items = adapter.getGroupCount() == 0 ? 0 : chartDataSource.getTotalCount(this);
		
		return items;
	}
	
	/**
	 * @see com.pelrizo.more.channel.javaandroid.fields.controls.CtrlContainerChart#getSectionHeaderItem(int)
	 */
	@Override
	public Object getSectionHeaderItem(int section) {
		return null;
	}

	/**
	 * @see com.pelrizo.more.channel.javaandroid.fields.controls.CtrlContainerChart#hasSectionHeader(int)
	 */
	@Override
	public boolean hasSectionHeader(int section) {
		return true;
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		
		// Reattaches the list if it has been detached from the content panel, using
		// addViewInLayout to avoid requesting another layout pass.
		if(getListView().getParent() == null) {
			contentPanel.addViewInLayout(getListView(), -1, generateDefaultLayoutParams());
		}
		
		layoutListView(new Rect(0, 0, right - left, bottom - top));
		// The list spans the full width, from the caption label's bottom to the bottom of this
		// view.
		UiHelper.layoutView(getListView(), new Rect(0, getCaptionLabel().getBottom(), right - left, bottom - top));
	}
	
	@Override
	public void setChartDataSource(ChartSeriesProvider chartDataSource) {
		super.setChartDataSource(chartDataSource);

		notifyDataSetChanged();
	}

	@Override
	public void setChartDelegate(ChartPointListener chartDelegate) {
		super.setChartDelegate(chartDelegate);
		
		// The chart delegate must implement ChartCompletionDelegate, or this cast throws
		// ClassCastException. A new adapter replaces any earlier one and drops its groups.
		adapter = new ChartCompletionAdapter(getContext(), -1, null, (ChartCompletionDelegate)this.chartDelegate);
		
		// The list already exists here, because the constructor created it through getListView.
		listView.setAdapter(adapter);
	}
}
