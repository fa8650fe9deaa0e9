/*
 * A view group whose onLayout does nothing, so children keep the bounds that callers set, as
 * layoutOptions does.
 */
package com.pelrizo.more.channel.javaandroid.fields.controls.charts;

import android.content.Context;
import android.view.ViewGroup;

public class PanelView extends ViewGroup
{
	
	public PanelView(Context context)
	{
		super(context);
	}

	@Override
	protected void onLayout(boolean changed,int left,int top,int right,int bottom)
	{
	}
}
