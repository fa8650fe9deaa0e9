/*
 * Hosts at most one chart control, which fills a frame layout, and re-lays the chart out to the
 * host's width when the host's layout bounds change. setChartControl swaps the child view, and
 * onLayout compares the new bounds against those remembered from the last relayout.
 */
package com.pelrizo.more.channel.javaandroid.fields.controls.charts;

import android.content.Context;
import android.graphics.Rect;
import android.widget.FrameLayout;

import com.pelrizo.more.channel.javaandroid.fields.controls.CtrlContainerChart;
import com.pelrizo.more.channel.javaandroid.presentation.utils.UiHelper;

public class ChartHostView extends FrameLayout
{
	protected CtrlContainerChart chartControl;
	protected Rect lastBounds = new Rect();

	public ChartHostView(Context context)
	{
		super(context);
		
	}

	public CtrlContainerChart getChartControl()
	{
		return chartControl;
	}

	@Override
	protected void onLayout(boolean changed,int left,int top,int right,int bottom)
	{
		super.onLayout(changed,left,top,right,bottom);
		
		Rect tempBounds = new Rect(left,top,right,bottom);
		
		// re-layout the chart only when the bounds have changed
		if(chartControl != null && !tempBounds.equals(lastBounds))
		{
			// Any selection is cleared before the chart is resized.
			chartControl.clearSelection();
			// The chart is placed at the host's origin and takes the host's new width, but it
			// keeps its own current height.
			UiHelper.layoutView(chartControl,new Rect(0,0, tempBounds.width(), chartControl.getHeight() ) );
			// The bounds are remembered so that a later pass with identical bounds skips this
			// block.
			lastBounds = tempBounds;
		}	
		
	}
	
	public void setChartControl(CtrlContainerChart value)
	{
		// Setting the same control again does nothing, so the view is not removed and re-added.
		if(value != chartControl)
		{
			removeView(chartControl);
			chartControl = value;
			if(chartControl != null)
			{
				addView(chartControl, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT));
			}
		}
	}
	
}
