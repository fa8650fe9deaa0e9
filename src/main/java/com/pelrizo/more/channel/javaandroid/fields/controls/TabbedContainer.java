/*
 * TabHost that builds its own children: a content frame and a tab strip, given the ids
 * android.R.id.tabcontent and android.R.id.tabs that TabHost looks up, plus an optional shadow
 * bar. The strip sits at the top with a height of tabHeight dp. The content and the shadow start
 * below it through a top margin of the same size. When the strip is scrollable, setCurrentTab
 * scrolls the chosen tab to the middle of the visible strip.
 */
package com.pelrizo.more.channel.javaandroid.fields.controls;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.TabHost;

import com.pelrizo.more.channel.javaandroid.presentation.utils.UiHelper;

public class TabbedContainer extends TabHost {
	
	private FrameLayout tabContent;
	private TabStrip tabStrip;
	/**
	 * Height of the tab strip in dp, converted to pixels each time layout params are built.
	 */
	public int tabHeight;
	/**
	 * Decides whether the content frame fills the host or wraps its content.
	 */
	protected boolean matchContentHeight;
	
	public TabbedContainer(Context context, boolean matchContentHeight) {
		this(context, matchContentHeight, true);
	}

	public TabbedContainer(Context context, boolean shadow, int tabHeight, boolean matchContentHeight,
			boolean scrollable) {
		super(context, null);
		// Save tabHeight
		this.tabHeight = tabHeight;
		this.matchContentHeight = matchContentHeight;
		
		FrameLayout.LayoutParams layoutParams;
		
		setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// The strip is created before any child is added, so getTabWidgetLayout can return either
		// the strip or its scroller.
		tabStrip = new TabStrip(this, context, scrollable);
		tabStrip.setId(android.R.id.tabs);
		
		// Add tab content
		addView(ensureTabContent(null), createTabContentParams());
		// Add tab widget
		addView(getTabWidgetLayout(), createTabWidgetParams());
		// Shadow ?
		if (shadow) {
			// Add top shadow bar
			View topShadow = UiHelper.createShadowView(getContext());
			// The shadow is added last, so this FrameLayout draws it over the top edge of the
			// content, 4 dp high and just below the tabs.
			layoutParams = createDividerParams();
			addView(topShadow, layoutParams);
		}
	}
	
	public TabbedContainer(Context context, boolean matchContentHeight, boolean scrollable) {
		// Defaults are no shadow and 40 dp tabs, so the content's top margin is also 40 dp.
		this(context, false, 40, matchContentHeight, scrollable);
	}
	
	protected FrameLayout.LayoutParams createTabWidgetParams() {
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				UiHelper.dpToPxInt(tabHeight, getContext()));
		layoutParams.gravity = Gravity.TOP;
		return layoutParams;
	}
	
	protected FrameLayout.LayoutParams createTabContentParams() {
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				matchContentHeight? FrameLayout.LayoutParams.MATCH_PARENT : FrameLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.gravity = Gravity.TOP;
		layoutParams.topMargin = UiHelper.dpToPxInt(tabHeight, getContext());
		return layoutParams;
	}
	
	protected FrameLayout.LayoutParams createDividerParams() {
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				UiHelper.dpToPxInt(4, getContext()));
		layoutParams.gravity = Gravity.TOP;
		layoutParams.topMargin = UiHelper.dpToPxInt(tabHeight, getContext());
		return layoutParams;
	}
	
	protected FrameLayout.LayoutParams createTabStripParams() {
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		layoutParams.gravity = Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL;
		return layoutParams;
	}
	
	public void onTabsReset() {
		// nothing to do
	}
	
	protected FrameLayout ensureTabContent(FrameLayout tabContent) {
		// A null argument creates a new frame. In both cases the id is set to tabcontent.
		this.tabContent = tabContent != null? tabContent : new FrameLayout(getContext());
		this.tabContent.setId(android.R.id.tabcontent);
		return this.tabContent;
	}
	
	public FrameLayout getTabContentLayout() {
		return tabContent;
	}
	
	public ViewGroup getTabWidgetLayout() {
		return tabStrip.getTabWidgetLayout();
	}
	
	@Override
	public void setCurrentTab(int index) {
		// Parent behavior
		super.setCurrentTab(index);
		// Try to get the tab button at the specified index
		View child = tabStrip.getChildAt(index);
		if (child != null) {
			// Get tab widget layout
			View tabWidgetLayout = tabStrip.getTabWidgetLayout();
			if (tabWidgetLayout instanceof HorizontalScrollView) {
				// Scroll selected tab position to center
				int scrollViewWidth = tabWidgetLayout.getWidth();
				int childWidth = child.getWidth();

				// Example: a scroller 300 px wide and a tab at left 500 px that is 100 px wide
				// give 500 - (300 - 100) / 2 = 400. That leaves 100 px visible on each side of the
				// tab.
				int moveTo = (child.getLeft() - ((scrollViewWidth - childWidth) / 2));

				((HorizontalScrollView) tabWidgetLayout).smoothScrollTo(moveTo, 0);
			}
		}
	}

}
