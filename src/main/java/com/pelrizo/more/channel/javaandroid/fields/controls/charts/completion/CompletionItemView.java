/*
 * A row view that shows a small colour square at its left and a vertically centred text label to
 * its right. Both children are created in the constructor but are only attached during the first
 * layout pass. The label's text size comes from the "label.text.size" setting, in dip, and falls
 * back to the medium font size.
 */
package com.pelrizo.more.channel.javaandroid.fields.controls.charts.completion;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelrizo.more.channel.javaandroid.presentation.utils.TextSizes;
import com.pelrizo.more.channel.javaandroid.presentation.utils.UiHelper;
import com.pelrizo.more.util.java.Settings;

public class CompletionItemView extends android.view.ViewGroup {

	protected View seriesColorView;
	
	protected TextView labelView;

	public CompletionItemView(Context context) {
		super(context);

		this.seriesColorView = new View(context);
		
		this.labelView = new TextView(context);
		this.labelView.setGravity(android.view.Gravity.CENTER_VERTICAL);
		this.labelView.setTextSize(android.util.TypedValue.COMPLEX_UNIT_DIP, 
			Settings.getInt("label.text.size", (int) TextSizes.getMediumFontSize()));
	}
	
	/**
	 * The 22×22 square sits 10 px from the left and is centred vertically; a 48 px tall row gives
	 * a top of (48 − 22) × 0.5 = 13. The label runs from x 42 to the full width and fills the
	 * height.
	 */
	@Override
	protected void onLayout(boolean chg, int l, int t, int r, int b) {
		//
		// attach color indicator...
		//
		Rect seriesColorViewFrame = new Rect();
		
		seriesColorViewFrame.set(0, 0, 22, 22); 
		seriesColorViewFrame.offset(10, 
			 (int) (((b - t) - seriesColorViewFrame.height()) * 0.5));
		
		// The parent check keeps repeated layout passes from adding the child twice.
		if (seriesColorView.getParent() == null)
			addViewInLayout(seriesColorView, 0, 
				generateDefaultLayoutParams());
		UiHelper.layoutView(seriesColorView, seriesColorViewFrame);
		
		//
		// attach label
		//		
		Rect labelViewFrame = new Rect(
			42, 
			0, 
			r - l, 
			b - t);
		
		// Both children are inserted at index 0, so the label comes before the colour view in
		// child order.
		if (labelView.getParent() == null)
			addViewInLayout(labelView, 0, generateDefaultLayoutParams());
		UiHelper.layoutView(labelView, labelViewFrame);
	}

	protected void setSeriesColor(int color) {
		seriesColorView.setBackgroundColor(color);
	}

}
