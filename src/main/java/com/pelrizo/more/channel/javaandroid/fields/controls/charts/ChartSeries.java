/*
 * Holds one chart series' value, weight, type, render mode and fill color, together with a
 * contrast color that setColor derives from the fill color.
 */
package com.pelrizo.more.channel.javaandroid.fields.controls.charts;

import com.pelrizo.more.channel.javaandroid.fields.controls.CtrlContainerChart.Orientation;
import com.pelrizo.more.channel.javaandroid.fields.controls.CtrlContainerChart.SeriesType;
import com.pelrizo.more.channel.javaandroid.presentation.utils.ColorUtils;

public class ChartSeries
{
	protected float value;
	protected float weight;
	protected SeriesType seriesType;
	/**
	 * The contrast color starts as an opaque light grey and changes only through setColor.
	 */
	protected int contrastColor = 0xFFCCCCCC;
	protected int color = ColorUtils.parseColor("#D2D2D2");
	protected Orientation renderMode;
	
	public ChartSeries()
	{
	}
	
	public void setSeriesType(SeriesType _seriesType)
	{
		seriesType = _seriesType;
	}
	
	public float getValue()
	{
		return value;
	}

	public float getWeight()
	{
		return weight;
	}

	public int getContrastColor()
	{
		return contrastColor;
	}
	
	public SeriesType getSeriesType()
	{
		return seriesType;
	}

	public void setValue(float value)
	{
		this.value = value;
	}

	public void setWeight(float weight)
	{
		this.weight = weight;
	}
	
	public int getColor()
	{
		return color;
	}

	public Orientation getRenderMode()
	{
		return renderMode;
	}

	public void setColor(int color)
	{
		this.color = color;
		
		// The contrast color is recomputed on each setColor call, and no separate setter exists
		// for it.
		contrastColor = ColorUtils.shadeDefault(color);
	}
	
	public void setRenderMode(Orientation renderMode)
	{
		this.renderMode = renderMode;
	}

}
