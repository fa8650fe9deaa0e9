/*
 * Vertical separator: a centered, vertical LinearLayout that holds a line one dp wide, which
 * stretches over the container's full height.
 */
package com.pelrizo.more.channel.javaandroid.fields;

import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.pelrizo.more.channel.javaandroid.presentation.utils.ColorUtils;
import com.pelrizo.more.channel.javaandroid.presentation.utils.UiHelper;
import com.pelrizo.more.util.java.ValueUtils;

public class SeparatorField2 extends SeparatorField 
{
	@Override
	public String getLabel() 
	{
		return this.resolveKey("verticalSeparator");
	}
	@Override
	protected Object createContainer()
	{
		LinearLayout ls=new LinearLayout(getContext());
		ls.setGravity(Gravity.CENTER);
		ls.setOrientation(LinearLayout.VERTICAL);
		// Padding comes from style values in dp, converted to pixels; left and right default to 5
		// and top and bottom to 0.
		ls.setPadding(UiHelper.dpToPxInt(ValueUtils.toInt(getStyleOr("paddingLeft", 5)),getContext()),
				 UiHelper.dpToPxInt(ValueUtils.toInt(getStyleOr("paddingTop", 0)),getContext()),
				 UiHelper.dpToPxInt(ValueUtils.toInt(getStyleOr("paddingRight", 5)),getContext()),
				  UiHelper.dpToPxInt(ValueUtils.toInt(getStyleOr("paddingBottom", 0)),getContext()));
		ls.setBackgroundColor(this.backgroundColor);
		return ls;
	}
	@Override
	protected Object createBody() 
	{
		View s=new View(getContext());
		// The color attribute sets the line color, with a fixed default when it is absent.
		s.setBackgroundColor(getColorAttribute("color", ColorUtils.parseColor("#33000000")));
		// Width 1 dp, height 0 and weight 1.0, so in the vertical layout the line takes all the
		// spare height.
		s.setLayoutParams(new LinearLayout.LayoutParams(UiHelper.dpToPxInt(1.0F,getContext()),0,1.0F));
		return s;		
	}
}
