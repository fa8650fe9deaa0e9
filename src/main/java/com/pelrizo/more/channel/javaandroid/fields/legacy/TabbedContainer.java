/*
 * Lays out a root form container's visible fields into horizontal rows using their posX, posY and
 * sizeX properties, then shows the result either in one vertical scroll view or in a tab host. In
 * compact mode, and in non-compact landscape, grid-like fields get their own numbered pages, while
 * page 0 holds the rows. When more than one page exists and the layout is not non-compact
 * portrait, page 0 and each extra page become tabs, and TabChangeListener highlights their
 * indicators. A configuration change clears every page, spare row and tab and runs the layout
 * again, after which any extra row added through addExtraView is reattached under page 0's
 * content.
 */
package com.pelrizo.more.channel.javaandroid.fields.legacy;

import android.content.res.Configuration;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TabHost.TabContentFactory;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;

import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.java.util.Hashtable;
import com.pelrizo.more.channel.javaandroid.IdRes;
import com.pelrizo.more.channel.javaandroid.ColorIds;
import com.pelrizo.more.channel.javaandroid.fields.controls.TabHostControl;
import com.pelrizo.more.channel.javaandroid.fieldviews.FieldControl;
import com.pelrizo.more.channel.javaandroid.presentation.utils.ColorUtils;
import com.pelrizo.more.channel.javaandroid.presentation.utils.UiHelper;
import com.pelrizo.more.util.java.StringUtils;
import com.pelrizo.more.util.java.ValueUtils;

public class TabbedContainer extends com.pelrizo.more.channel.javaandroid.fields.RowsLayout {

	/**
	 * Built in create and rebuilt on each configuration change; it is placed in the body only when
	 * tabs are used.
	 */
	TabHostControl tabHost;
	
	/**
	 * Maps each title to its 3dp indicator strip; package-visible for TabChangeListener, which
	 * looks strips up by tab tag.
	 */
	Dictionary2 tabViewsByTitle = new Hashtable();
	/**
	 * Maps each tab index to the same strips; used to highlight the restored tab when tabs are
	 * first added.
	 */
	private Dictionary2 tabViewsByIndex = new Hashtable();
	
	/**
	 * Maps page number to page view: 0 is the rows container, and 1 and up are the single-field
	 * pages of grid-like fields, in field order.
	 */
	private Dictionary2 pageViews = new Hashtable();
	/**
	 * Only key 0 is used: a pending row for compact-portrait fields in column 2 or later, waiting
	 * for a second field.
	 */
	private Dictionary2 spareRows = new Hashtable();
	/**
	 * Body view set in onLayoutDone; attachContentToView searches it for the scroll view when tabs
	 * are not used.
	 */
	private LinearLayout scrollContainer;
	/**
	 * Records which body arrangement the last layout chose, so attachContentToView knows which ids
	 * lead to page 0.
	 */
	private boolean tabsInUse=false;
	
	/**
	 * Package-visible so TabChangeListener can compare the previous tab with the new one. It is
	 * saved through getDefaultValues and read back in onLoad.
	 */
	int mSelectedTabIndex=0;

	private static TabContentFactory tabContentOf(View view) {
		return new ViewTabContentFactory(view);
	}

	@Override
	public String getLabel() {
		return super.resolveKey("cntrelpos");
	}

	@Override
	public void onBeforeCreate() {
		super.onBeforeCreate();
		wrapEnabled = false;
	}

	/**
	 * Adds the current tab index to the inherited defaults under selectedTabIndex, the key that
	 * onLoad reads back.
	 */
	@Override
	public Dictionary2 getDefaultValues() {
		Dictionary2 defaultValues = super.getDefaultValues();
		defaultValues.put("selectedTabIndex", mSelectedTabIndex);
		return defaultValues;
	}
	
	/**
	 * Non-root containers keep the base layout. The root builds the rows itself and then fills
	 * getBodyView() with either a scroll view or the tab host.
	 */
	@Override
	public void onLayoutDone() {
		if (!isRoot()) {
			super.onLayoutDone();
			return;
		}

		// Set from each visible field's configuration, so the last visible field decides it for
		// the body choice below; it stays false when no field is visible.
		boolean portrait = false;

		// create a linear layout with rows inside to properly place children
		LinearLayout rowsContainer = new LinearLayout(getContext());
		rowsContainer.setOrientation(LinearLayout.VERTICAL);
		rowsContainer.removeAllViews();
		rowsContainer.setWeightSum(1.0f);
		// Page 0 is registered up front, so pageViews always has at least one entry and the body
		// code can read page 0.
		putPageView(0, rowsContainer);

		// A positive value moves fields whose column reaches it onto a new row; zero or less turns
		// this off.
		int maxChildsInRow = readMaxChildsPerRow();

		int currentPage = 1;
		int currentColPos;
		for (int i = 0; i < fields.count(); i++) {
			FieldControl field = (FieldControl)fields.get(i);
			ViewGroup container = field.getContainer();

			if (field.isVisible()) {
				int posX = ValueUtils.toInt(field.getProperty("posX"));
				int posY = ValueUtils.toInt(field.getProperty("posY"));

				int sizeX = ValueUtils.toInt(field.getProperty("sizeX"));
				// A missing or zero width counts as one share of the row.
				if (sizeX == 0)
					sizeX = 1;
					
				if (maxChildsInRow > 0){
					// A field past the last column starts a new row at the end; with 2 per row,
					// posX 2 and 3 existing rows, it goes to row 3, column 0.
					if (posX >= maxChildsInRow){
						posX = 0;
						posY = rowsContainer.getChildCount();
					}
				}

				// Creates empty rows until row posY exists, so a field with posY 4 in a container
				// holding 2 rows adds rows 2, 3 and 4.
				while (posY >= rowsContainer.getChildCount()) {
					LinearLayout newRowLayout = createRowLayout();
					int rowWidth = ViewGroup.LayoutParams.MATCH_PARENT;
					// With the wrap property set, rows take only their content's width and are
					// centred; otherwise they fill the width.
					if (ValueUtils.toBoolean(getRawProperty("wrap"))){
						rowsContainer.setGravity(Gravity.CENTER);
						rowWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
					}
					rowsContainer.addView(newRowLayout, rowWidth,
							ViewGroup.LayoutParams.WRAP_CONTENT);
				
				}								
				
				LinearLayout rowLayout = (LinearLayout)rowsContainer.getChildAt(posY);
				// clamp the column to the number of children already in the row
				while (posX > rowLayout.getChildCount()) {
					posX--;
				}

				currentColPos = posX;
				
				// A view can have only one parent, and a relayout after a configuration change
				// finds containers still attached to the old rows.
				if (container.getParent() != null) {
					((ViewGroup)container.getParent()).removeView(container);
				}
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
				params.setMargins(childMargin, 0, childMargin, 0);

				// Zero width with weight sizeX splits the row among fields in proportion to sizeX;
				// sizeX 1 and 2 get about a third and two thirds, less margins.
				params.weight = sizeX;
				params.width = 0;

				
				
				portrait = container.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT? true : false;
				
				
			 
				if (isCompact()){
					// Grid-like means a ContainerGrid_legacy or a field of type 0000000135 or
					// 0000000136 (TimelineContainer reports the latter). In compact mode each one
					// gets its own page, filled with margins on all sides, numbered in field
					// order.
					if (field instanceof ContainerGrid_legacy || field.getType().equals("0000000135") || field.getType().equals("0000000136")){
						if (field instanceof ContainerGrid_legacy){
							ContainerGrid_legacy grid = (ContainerGrid_legacy)field;
							grid.heightFromView = true;
							grid.subtractPadding = false;
						}
						params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
						params.setMargins(childMargin, childMargin, childMargin, childMargin);
						params.weight = sizeX;
						LinearLayout pageLayout = createRowLayout();
						pageLayout.addView(container, 0,
								params);
						putPageView(currentPage, pageLayout);
						currentPage++;
					}
					else if (portrait){
						
						// Compact portrait: columns 0 and 1 go into the row, and later columns are
						// paired into spare rows by addGroupToRow.
						addGroupToRow(rowsContainer, container, currentColPos,
							rowLayout, params);						
					}
					else{
						// Compact landscape places non-grid fields in their row as usual.
						rowLayout.addView(container, currentColPos, params);
						putPageView(0, rowsContainer);

					}
					
				}
				else if (portrait){
					// Non-compact portrait keeps grid-like fields inline in the rows, because this
					// case always ends in the single scroll view below.
					if (field instanceof ContainerGrid_legacy || field.getType().equals("0000000135") || field.getType().equals("0000000136")){
						
						if (field instanceof ContainerGrid_legacy){
							ContainerGrid_legacy grid = (ContainerGrid_legacy)field;
							grid.heightFromView = true;
							grid.subtractPadding = false;
						}
					}
					
					rowLayout.addView(container, currentColPos, params);
					putPageView(0, rowsContainer);
				}
				else{
					// Non-compact landscape gives each grid-like field its own page, as compact
					// mode does.
					if (field instanceof ContainerGrid_legacy || field.getType().equals("0000000135") || field.getType().equals("0000000136")){
						if (field instanceof ContainerGrid_legacy){
							ContainerGrid_legacy grid = (ContainerGrid_legacy)field;
							grid.heightFromView = true;
							grid.subtractPadding = false;
						}
						LinearLayout pageLayout = createRowLayout();
						pageLayout.addView(container, 0,
								params);
						putPageView(currentPage, pageLayout);
						currentPage++;
					}
					else {
						rowLayout.addView(container, currentColPos, params);
						putPageView(0, rowsContainer);
					}
				}
				
			}

		}

		// A spare row that never got a second field is appended after the last row.
		View lastSpareRow = (View)spareRows.get(0);
		if (lastSpareRow != null) {
			spareRows.remove(0);
			rowsContainer.addView(lastSpareRow);
		}

		// The body view is cast to a LinearLayout and emptied, so a relayout does not stack old
		// content.
		scrollContainer = (LinearLayout)getBodyView();
		scrollContainer.setOrientation(LinearLayout.VERTICAL);
		scrollContainer.removeAllViews();
		
	
		// A single scroll view is used for non-compact portrait or when only page 0 exists;
		// otherwise the body becomes tabs.
		if ((!isCompact() && portrait) || pageViews.count() <= 1){
			// A 4dp shadow strip, pinned to the top with a 22dp top margin, goes above the scroll
			// view.
			scrollContainer.addView(UiHelper.createShadowView(getContext()), createDividerParams());
	
			ScrollView scrollView = new ScrollView(context2);
			scrollView.setId(IdRes.scroll_view);
			View wrapper = (View)pageViews.get(0);
			// attachContentToView finds page 0 again through these ids.
			wrapper.setId(IdRes.view_content);
			scrollView.addView(wrapper, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		
			scrollContainer.addView(scrollView);
			tabsInUse = false;
		}
		else{
			scrollContainer.addView(tabHost, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			addTabsForGroups();		
			tabsInUse = true;
		}
		
	}
	
	/**
	 * Keeps compact-portrait rows to columns 0 and 1; each later field is paired into a spare row.
	 * The first such field creates the row and holds it under key 0. The second appends itself and
	 * adds the row to the end of mainRowsContainer. That row is then a child of mainRowsContainer,
	 * so a later field's posY can resolve to it.
	 */
	private void addGroupToRow(LinearLayout mainRowsContainer, ViewGroup container, int currentColPos, LinearLayout rowLayout, LinearLayout.LayoutParams params) {
		if (currentColPos <= 1){
			rowLayout.addView(container, currentColPos, params);
			putPageView(0, mainRowsContainer);
			return;
		}
		View sparedRowView = (View)spareRows.get(0);
		if (sparedRowView == null){
			LinearLayout spareRowLayout = createRowLayout();
			spareRowLayout.addView(container, 0, params);
			spareRows.put(0, spareRowLayout);
		}
		else{
			LinearLayout spareRowLayout = (LinearLayout)sparedRowView;
			spareRowLayout.addView(container, spareRowLayout.getChildCount(), params);
			spareRows.remove(0);
			mainRowsContainer.addView(spareRowLayout);
		}
		
	}

	/**
	 * Builds an indicator with a 3dp strip, transparent until selected, under the title when a
	 * title is given, or alone otherwise. The strip is registered under both title and index so
	 * highlighting can find it either way.
	 */
	private void setupTabIndicator(TabSpec tabSpec, int tabTextColor,
			String tabTitle, int tabIndex) {
		
		LinearLayout tabIndicator = new LinearLayout(getContext());
		tabIndicator.setOrientation(LinearLayout.VERTICAL);
		tabIndicator.setGravity(Gravity.CENTER);
		int padding = UiHelper.dpToPxInt(5f, getContext());;
		tabIndicator.setPadding(padding, 0, padding, 0);
		
		View indicatorView = new View(getContext());
		indicatorView.setBackgroundColor(Color.TRANSPARENT);
		if (!StringUtils.isNullOrEmpty(tabTitle))
		{
			LinearLayout label = new LinearLayout(getContext());
			label.setOrientation(LinearLayout.VERTICAL);
			label.setGravity(Gravity.CENTER);
			
			TextView tabText = new TextView(getContext());
		
			tabText.setText(tabTitle);
			tabText.setSingleLine(true);
			tabText.setGravity(Gravity.CENTER);
			tabText.setTextColor(tabTextColor);

			tabText.setAllCaps(true);

			label.addView(tabText,
					new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT, 0, 1F));
			label.addView(indicatorView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, UiHelper.dpToPxInt(3f, getContext())));
			tabIndicator.addView(
					label,
					new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT, 0, 1F));			
		}
		else
			tabIndicator.addView(indicatorView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, UiHelper.dpToPxInt(3f, getContext())));			
		
		// A repeated title replaces the earlier strip in the title map, while the index map keeps
		// both.
		tabViewsByTitle.put(tabTitle, indicatorView);
		tabViewsByIndex.put(tabIndex, indicatorView);


		tabSpec.setIndicator(tabIndicator);
	}

	private FrameLayout.LayoutParams createDividerParams() {
		FrameLayout.LayoutParams dividerParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, UiHelper.dpToPxInt(4f, getContext()));
		dividerParams.gravity = Gravity.TOP;
		dividerParams.topMargin = UiHelper.dpToPxInt(22f, getContext());
		return dividerParams;
	}

	/**
	 * Runs in create and on every configuration change; TabHost needs setup() before tabs are
	 * added, and the widget's divider and padding are removed.
	 */
	private void setupTabHost() {

		tabHost = new TabHostControl(context2, true, 36, isRoot(), true);
		tabHost.setup();

		ViewGroup tabWidgetLayout = tabHost.getTabWidgetLayout();
		tabWidgetLayout.setBackgroundColor(ColorUtils
				.parseColor(context2
						.getResources()
						.getString(
								ColorIds.splash_screen_background_start)));
		tabWidgetLayout.setHorizontalScrollBarEnabled(false);
		

		// removes the divider
		tabHost.getTabWidget().setDividerDrawable(null);
		tabHost.getTabWidget().setPadding(0, 0, 0 ,0);

	}

	/**
	 * Horizontal row with children centred vertically; used for rows, spare rows and single-field
	 * pages.
	 */
	private LinearLayout createRowLayout() {
		LinearLayout rowLayout =new LinearLayout(getContext());
		rowLayout.setOrientation(LinearLayout.HORIZONTAL);
		rowLayout.setGravity(Gravity.CENTER_VERTICAL);
		return rowLayout;
	}

	/**
	 * Tab 0 is page 0 inside a scroll view, titled with the container's name. Tabs 1 and up come
	 * from visible grid-like fields in field order, the same order in which onLayoutDone numbered
	 * their pages, so groupIndex matches each page key.
	 */
	private void addTabsForGroups() {

		int tabTextColor = ColorUtils
				.parseColor(context2
						.getResources()
						.getString(ColorIds.actionbar_title));
		ScrollView scrollView = new ScrollView(context2);
		// These ids differ from the scroll-mode ids, so attachContentToView must know which mode
		// is active.
		scrollView.setId(IdRes.tab_scroll_view);
		View wrapper = (View)pageViews.get(0);
		wrapper.setId(IdRes.tab_view_content);
		scrollView.addView(wrapper,
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		
		String tabTitle = getName().toUpperCase();
		
		TabSpec tabSpec = tabHost.newTabSpec(tabTitle);
		tabSpec.setContent(tabContentOf(scrollView));
	
		setupTabIndicator(tabSpec, tabTextColor, tabTitle.toUpperCase(), 0);
		tabHost.addTab(tabSpec);
		
		int groupIndex = 1;
		
		for (int i = 0; i < fields.count(); i++) {
			FieldControl field = (FieldControl) fields.get(i);
			if (!field.isVisible())
				continue;
			if (!(field instanceof ContainerGrid_legacy) && 
					(!field.getType().equals("0000000135") && !field.getType().equals("0000000136")))
				continue;
			
			
			wrapper = (View)pageViews.get(groupIndex);
			tabTitle = field.getName().toUpperCase();
			tabSpec = tabHost.newTabSpec(tabTitle);
			tabSpec.setContent(tabContentOf(wrapper));
			setupTabIndicator(tabSpec, tabTextColor, tabTitle,
					groupIndex);

			tabHost.addTab(tabSpec);
			groupIndex++;
		}
		// The tab is selected before the listener is attached, so restoring the saved tab runs no
		// animation; its strip is highlighted by hand below.
		tabHost.setCurrentTab(mSelectedTabIndex);
		
		if (tabViewsByIndex.count() > 0)
			((View)tabViewsByIndex.get(mSelectedTabIndex)).setBackgroundColor(Color.WHITE);

		tabHost.setOnTabChangedListener(new TabChangeListener(this));
		tabHost.getTabWidget().requestLayout();
		tabHost.getTabWidget().invalidate();
		

	}

	/**
	 * Moves the inherited extra row to the bottom of page 0's content, found through the ids set
	 * in onLayoutDone or in addTabsForGroups. Nothing happens while the row is missing or empty.
	 */
	private void attachContentToView(){
		
		if (extraRow != null && extraRow.getChildCount() > 0){
			// Detaching first avoids Android's error when adding a view that already has a parent.
			if (extraRow.getParent() != null) ((ViewGroup)extraRow.getParent()).removeView(extraRow);
			
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			
			if (tabsInUse){
				View parent = tabHost.getChildAt(0);
				ScrollView scrollView = (ScrollView)parent.findViewById(IdRes.tab_scroll_view);
				ViewGroup contentContainer = (ViewGroup)scrollView.findViewById(IdRes.tab_view_content);
				contentContainer.addView(extraRow, params);
			}
			else{
				ScrollView scrollView = (ScrollView)scrollContainer.findViewById(IdRes.scroll_view);
				ViewGroup contentContainer = (ViewGroup)scrollView.findViewById(IdRes.view_content);
				contentContainer.addView(extraRow, params);
			}
		}
		
	}
	

	private void putPageView(int groupIndex, View wrapper) {
		pageViews.put(groupIndex, wrapper);
	}

	
	@Override
	protected void onConfigChanged(Configuration newConfig) {
		super.onConfigChanged(newConfig);
		if (tabHost != null){
			tabViewsByTitle.clear();
			tabViewsByIndex.clear();
			tabHost.clearAllTabs();
			setupTabHost();
		}
		
		pageViews.clear();
		spareRows.clear();
		onLayoutDone();
		attachContentToView();
	}

	

	@Override
	public void create() {
		super.create();
		setupTabHost();
	}

	@Override
	public boolean isScrollable() {
		return false;
	}

	@Override
	public void onLoad(Dictionary2 state) {
		super.onLoad(state);
		// Restores the index stored by getDefaultValues; addTabsForGroups selects it the next time
		// tabs are built.
		if (state != null) mSelectedTabIndex = ValueUtils.toInt(state.get("selectedTabIndex"));
	}

	@Override
	public void addExtraView(View extraView) {
		super.addExtraView(extraView);
		// The extra row goes into the current page 0 right away; onConfigChanged repeats this
		// after each relayout.
		attachContentToView();
	}

	
}
