package com.pelrizo.more.channel.javaandroid.fields.controls.charts.completion;

import com.pelrizo.more.channel.javaandroid.fields.controls.ChartSeriesProvider;
import com.pelrizo.more.channel.javaandroid.fields.controls.GridPosition;

/**
 * A data source provider for {@link ChartCompletionView}.
 * 
 */
public interface ChartCompletionDataSource extends ChartSeriesProvider {
	/**
	 * Returns the value at the specified index, value position and series rank.
	 */
	float getCompletionValue(ChartCompletionView chart, GridPosition index, int valuePosition, int seriesRank);
	
	/**
	 * Returns the number of items at the specified position for the specified series rank.
	 */
	int getCompletionCount(ChartCompletionView chart, int position, int seriesRank);
	
	/**
	 * Returns the text representation of the specified value.
	 */
	String formatValue(ChartCompletionView chart, Object value, int valuePosition, int seriesRank);

	/**
	 * Returns the label associated with the specified index, series and rank.
	 * @param chart The chart this series belongs to.
	 * @param index The position of the label to be queried.
	 * @param valuePosition The value position to be queried.
	 * @param seriesRank The series this position belongs to.
	 */
	String getLabel(ChartCompletionView chart, GridPosition index, int valuePosition, int seriesRank);

	/**
	 * Returns the color associated with the specified index, series and rank.
	 * @param chart The chart this series belongs to.
	 * @param index The color position to be queried.
	 * @param valuePosition The value position to be queried.
	 * @param seriesRank The series this position belongs to.
	 */
	int getColor(ChartCompletionView chart, GridPosition index, int valuePosition, int seriesRank);
}
