/*
 * Frame layout bound to one ChartSeries that keeps a highlighted flag alongside the standard
 * selected state.
 */
package com.pelrizo.more.channel.javaandroid.fields.controls.charts;

import android.content.Context;
import android.widget.FrameLayout;

public class SeriesItemView extends FrameLayout
{
	private boolean highlighted;
	private ChartSeries series;
	
	public SeriesItemView(Context context,ChartSeries series)
	{
		super(context);
		this.series = series;
	}

	public boolean isHighlighted()
	{
		return highlighted;
	}
	
	/**
	 * Selection goes straight to the base view's setSelected.
	 */
	public void setSelectedInternal(boolean selected,boolean animate)
	{
		super.setSelected(selected);
	}

	public void setHighlightedInternal(boolean highlighted,boolean animate)
	{
		this.highlighted = highlighted;
	}

	public ChartSeries getValue()
	{
		return series;
	}

	/**
	 * The public setters route through the internal variants with animate set to false.
	 */
	public void setHighlighted(boolean highlighted)
	{
		setHighlightedInternal(highlighted,false);
	}

	public void setSelected(boolean selected)
	{
		setSelectedInternal(selected,false);
	}

	/**
	 * The series is replaced in place, and getValue returns it.
	 */
	public void setValue(ChartSeries _value)
	{
		series = _value;
	}
}
