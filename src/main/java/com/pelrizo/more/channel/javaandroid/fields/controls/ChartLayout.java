/*
 * FrameLayout that keeps a CtrlContainerChart reference and makes two protected ViewGroup hooks
 * public.
 */
package com.pelrizo.more.channel.javaandroid.fields.controls;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class ChartLayout extends FrameLayout {

	final CtrlContainerChart chart;

	public ChartLayout(CtrlContainerChart ctrlContainerChart, Context context) {
		super(context);
		chart = ctrlContainerChart;
	}
	
	/**
	 * Forwards with preventRequestLayout set to true, so a child added this way does not request a
	 * new layout pass.
	 */
	@Override
	public boolean addViewInLayout(View child, int index, ViewGroup.LayoutParams params) {
		return super.addViewInLayout(child, index, params, true);
	}

	@Override
	public FrameLayout.LayoutParams generateDefaultLayoutParams() {
		return super.generateDefaultLayoutParams();
	}
}
