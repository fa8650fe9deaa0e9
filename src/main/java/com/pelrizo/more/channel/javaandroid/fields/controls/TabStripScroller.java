/*
 * Horizontal scroller around a TabStrip that drops horizontal centering once the strip is wider
 * than the scroller.
 */
package com.pelrizo.more.channel.javaandroid.fields.controls;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;

class TabStripScroller extends HorizontalScrollView {
	
	final TabStrip strip;
	final TabbedContainer tabHost;

	TabStripScroller(TabStrip strip, Context context, TabbedContainer tabHost) {
		super(context);
		this.strip = strip;
		this.tabHost = tabHost;
	}

	@Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		View child = getChildAt(0);
		// The strip starts centered both ways. When it overflows, keeping only vertical centering
		// lets it lay out from the left edge. The change takes effect in the layout pass that
		// follows this measure.
		if (getMeasuredWidth() < child.getMeasuredWidth()) {
			((LayoutParams) child.getLayoutParams()).gravity = Gravity.CENTER_VERTICAL;
		}
	}

}
