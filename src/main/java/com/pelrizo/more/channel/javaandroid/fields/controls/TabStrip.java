/*
 * Tab widget for TabbedContainer. When scrollable, it nests itself in a TabStripScroller using
 * createTabStripParams, and getTabWidgetLayout returns whichever view the host should add.
 */
package com.pelrizo.more.channel.javaandroid.fields.controls;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.TabWidget;

class TabStrip extends TabWidget {
	final TabbedContainer host;
	private HorizontalScrollView scrollWrapper;

	public TabStrip(TabbedContainer host, Context context, boolean scrollable) {
		super(context);
		this.host = host;
		if (scrollable) {
			scrollWrapper = new TabStripScroller(this, context, host);
			scrollWrapper.addView(this, host.createTabStripParams());
		}
	}
	
	public ViewGroup getTabWidgetLayout() {
		return scrollWrapper != null? scrollWrapper : this;
	}
}
