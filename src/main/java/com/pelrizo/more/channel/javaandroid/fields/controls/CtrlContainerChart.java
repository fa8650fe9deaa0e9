/*
 * A FrameLayout base for chart containers that also acts as a sectioned list adapter for a side
 * caption list. The constructor stacks a white content panel, a centred no-data label and a
 * minimized label. Each onLayout pass lays out the content panel, chooses between the minimized
 * label and the content by height, and adds the caption strip with its toggle button and list only
 * when the height is large enough. Subclasses supply section counts, rows and header views; the
 * adapter methods flatten these into positions where each section takes one slot for an optional
 * header plus one per row. toggleCollapsed depends on onLayout having stored the last bounds.
 */
package com.pelrizo.more.channel.javaandroid.fields.controls;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.pelrizo.more.channel.javaandroid.presentation.control.TextLabel;
import com.pelrizo.more.channel.javaandroid.presentation.utils.ColorUtils;
import com.pelrizo.more.channel.javaandroid.presentation.utils.TextSizes;
import com.pelrizo.more.channel.javaandroid.presentation.utils.UiHelper;
import com.pelrizo.more.util.java.presentation.ResourceManager;

public abstract class CtrlContainerChart extends FrameLayout implements
		SectionedListAdapter {
	private final DataSetObservable observable;
	private boolean loading;
	protected boolean showCaption;
	/**
	 * Flattened item total; -1 means not computed yet. getCount fills it lazily and both notify
	 * methods recompute it.
	 */
	private int cachedCount;
	/**
	 * This and minimizeThreshold are in dp and converted with dpToPxInt wherever they are used.
	 */
	public static int collapsedHeight = 100;
	public static int minimizeThreshold = 200;
	public ChartSeriesProvider chartDataSource;

	protected ChartLayout contentPanel;
	protected FrameLayout frame;
	protected ChartPointListener chartDelegate;

	protected TextLabel noDataLabel;
	protected TextLabel minimizedLabel;
	protected ProgressBar progressBar;
	protected boolean collapsed;
	protected MultipleOrientationListView list;
	protected ChartLayout overlay;
	protected TextLabel captionLabel;
	protected Button toggleButton;
	protected ChartLayout listPanel;
	/**
	 * Width in dp of the caption strip and of its list.
	 */
	protected static int captionWidth = 115;
	/**
	 * Stored by each onLayout pass so toggleCollapsed can lay the caption out again without new
	 * bounds.
	 */
	private Rect lastBounds;
	protected Orientation renderMode;
	protected Type chartType;

	/**
	 * Built once on first use; clicks go to a ChartPreviousListener holding this container.
	 */
	protected Button getToggleButton() {
		if (toggleButton == null) {
			toggleButton = new Button(getContext());
			toggleButton.setText("");

			toggleButton.setBackgroundColor(Color.TRANSPARENT);
			toggleButton.setPadding(0, 0, 0, 0);

			toggleButton.setOnClickListener(new ChartPreviousListener(this));

		}
		return toggleButton;
	}

	protected TextLabel getCaptionLabel() {
		if (captionLabel == null) {
			captionLabel = new TextLabel(getContext(),
					ResourceManager.resolveKey("Caption"));

			// Appends >> to the resolved caption text; clicks on the label go to a
			// ChartNextListener.
			captionLabel.setText(captionLabel.getText() + ">>");
			captionLabel.setBackgroundColor(Color.TRANSPARENT);
			captionLabel.bringToFront();
			captionLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
					TextSizes.getSmallMediumFontSize());
			captionLabel.setTextColor(Color.BLACK);
			captionLabel.setOnClickListener(new ChartNextListener(this));

		}
		return captionLabel;
	}

	protected ChartLayout getOverlayPanel() {
		if (overlay == null) {
			overlay = new ChartLayout(this, getContext());

			overlay.setBackgroundColor(Color.argb(217, 255, 255, 255));
		}
		return overlay;
	}

	protected ChartLayout getListPanel() {

		if (listPanel == null) {
			listPanel = new ChartLayout(this, getContext());
			listPanel.setBackgroundDrawable(createBackground(1.0f,
					Color.argb(128, 255, 255, 255),
					ColorUtils.parseColor("#D2D2D2")));
		}
		return listPanel;

	}

	protected MultipleOrientationListView getList() {

		if (list == null) {
			list = new MultipleOrientationListView(getContext(), null);
			list.setOrientation(MultipleOrientationListView.Orientation.Vertical);
			// The list takes its rows from this container's adapter methods and reports clicks
			// back through onItemClick.
			list.setAdapter(this);
			list.setOnItemClickListener(this);
			list.setBackgroundColor(Color.argb(185, 255, 255, 255));
		}
		return list;

	}

	protected Drawable createBackground(float roundedness,
			int backgroundColor, int borderColor) {
		GradientDrawable drawable = new GradientDrawable();
		drawable.setColor(backgroundColor);
		drawable.setCornerRadius(roundedness);
		drawable.setStroke(2, borderColor);
		return drawable;

	}

	/**
	 * Layout the caption view and background
	 */
	protected void layoutCaption(Rect bounds) {

		Rect rect = new Rect();

		// The strip is captionWidth dp wide and as tall as the given bounds.
		UiHelper.createRectFromSize(UiHelper.dpToPxInt(captionWidth, getContext()),
				bounds.height()).round(rect);

		// Collapsed places the strip at x = 0; otherwise it is shifted left by its own width,
		// wholly outside the left edge.
		if (collapsed) {

			rect.offsetTo(0, 0);
		} else {
			rect.offsetTo(0 - rect.width(), 0);
		}
		Rect listRect = new Rect(rect);
		// The list sits 1 px inside the panel rectangle so the panel's 2 px border stays visible
		// around it.
		listRect.inset(1, 1);

		// onLayout clears the content panel on every pass, so the caption, button and list panel
		// are re-added here; addViewInLayout attaches them without requesting another layout.
		if ((getCaptionLabel().getParent() == null)) {
			contentPanel.addViewInLayout(getCaptionLabel(), -1,
					contentPanel.generateDefaultLayoutParams());
		}

		if ((getToggleButton().getParent() == null)) {
			contentPanel.addViewInLayout(getToggleButton(), -1,
					contentPanel.generateDefaultLayoutParams());

		}

		Rect topLabelRect = new Rect();

		getCaptionLabel()
				.measure(
						View.MeasureSpec.makeMeasureSpec(rect.width(),
								View.MeasureSpec.AT_MOST),
						View.MeasureSpec.makeMeasureSpec(rect.height(),
								View.MeasureSpec.AT_MOST));
		// The toggle button is 24 dp wide and exactly as tall as the caption label measured just
		// above, which is why the label is measured first.
		getToggleButton().measure(
				View.MeasureSpec.makeMeasureSpec(
						UiHelper.dpToPxInt(24f, getContext()),
						View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(
						getCaptionLabel().getMeasuredHeight(),
						View.MeasureSpec.EXACTLY));

		UiHelper.createRectFromSize(getCaptionLabel().getMeasuredWidth(),
				getToggleButton().getMeasuredHeight()).round(topLabelRect);
		// The label box takes the label's measured width and the button's height, placed 10 px in
		// from the left and 5 px down.
		topLabelRect.offsetTo(10, 5);

		UiHelper.layoutView(getCaptionLabel(), topLabelRect);

		Rect buttonRect = new Rect();
		UiHelper.createRectFromSize(getToggleButton().getMeasuredWidth(),
				getToggleButton().getMeasuredHeight()).round(buttonRect);
		// Collapsed puts the button 5 px right of the strip; expanded puts it 5 px right of the
		// caption label.
		if (collapsed) {
			buttonRect.offsetTo(rect.right + 5, 5);
		} else {
			buttonRect.offsetTo(topLabelRect.right + 5, 5);
		}

		UiHelper.layoutView(toggleButton, buttonRect);
		if (getListPanel().getParent() == null) {
			contentPanel.addViewInLayout(getListPanel(), -1,
					contentPanel.generateDefaultLayoutParams());
		}

		getListPanel().measure(
				View.MeasureSpec.makeMeasureSpec(rect.width(),
						View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(rect.height(),
						View.MeasureSpec.EXACTLY));

		UiHelper.layoutView(getListPanel(), rect);

		if (getList().getParent() == null) {
			getListPanel().addViewInLayout(getList(), -1,
					this.generateDefaultLayoutParams());
		}

		UiHelper.layoutView(getList(), listRect);
		getList()
				.measure(
						View.MeasureSpec.makeMeasureSpec(UiHelper.dpToPxInt(captionWidth, getContext()),
								View.MeasureSpec.EXACTLY),
						View.MeasureSpec.makeMeasureSpec(listRect.height(),
								View.MeasureSpec.EXACTLY));

	}

	/**
	 * Layout for label that is shown instead of the content when the height
	 * does not exceed the threshold
	 */
	protected void layoutMinimizedLabel(Rect bounds) {
		Rect rect = new Rect();
		if (minimizedLabel.getParent() == null) {
			addView(minimizedLabel);
		}

		UiHelper.createRectFromSize(bounds.width() - 20, bounds.height()).round(
				rect);
		rect.offsetTo(10, 0);
		UiHelper.layoutView(minimizedLabel, rect);

		// At the default threshold of 200 dp, a container 200 dp tall or less shows only the
		// minimized label and hides the content panel; anything taller does the reverse.
		if (bounds.height() > UiHelper.dpToPxInt(minimizeThreshold, getContext())) {
			minimizedLabel.setVisibility(View.GONE);
			contentPanel.setVisibility(View.VISIBLE);
		} else {
			minimizedLabel.setVisibility(View.VISIBLE);
			contentPanel.setVisibility(View.GONE);
		}

		minimizedLabel.bringToFront();
	}

	public CtrlContainerChart(Context context) {
		super(context);
		observable = new DataSetObservable();
		showCaption = false;
		cachedCount = -1;

		contentPanel = new ChartLayout(this, context);

		contentPanel.setBackgroundColor(Color.WHITE);

		// Children added later draw above earlier ones, so the no-data and minimized labels cover
		// the content panel.
		addView(contentPanel, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, Gravity.TOP));

		minimizedLabel = new TextLabel(context, "");
		minimizedLabel.setBackgroundColor(Color.TRANSPARENT);
		minimizedLabel.setTextColor(ColorUtils.parseColor("#4D4D4D"));
		minimizedLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
				TextSizes.getMediumFontSize());

		noDataLabel = new TextLabel(context,
				ResourceManager.resolveKey("No data available"));
		noDataLabel.setBackgroundColor(Color.WHITE);
		noDataLabel.setTextColor(ColorUtils.parseColor("#4D4D4D"));
		noDataLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
				TextSizes.getMediumFontSize());
		noDataLabel.setGravity(Gravity.CENTER);

		noDataLabel.setVisibility(INVISIBLE);

		showCaption = true;

		minimizedLabel.setPadding(UiHelper.dpToPxInt(10f, getContext()), 0, 0, 0);

		addView(noDataLabel, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		addView(minimizedLabel, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
	}

	@Override
	public abstract int getSectionCount();

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public int getRowOffset(int sectionIndex, int rowIndex) {
		return 0;
	}

	@Override
	public abstract Object getRowItem(int sectionIndex, int rowIndex);

	/**
	 * Must override to return view of row
	 */
	@Override
	public abstract View getRowView(int sectionIndex, int rowIndex,
			View convertView, ViewGroup parent);

	@Override
	public abstract boolean isRowEnabled(int sectionIndex, int rowIndex);

	public void clearSelection() {
		setSelectionActive(false);
	}

	public void onReset() {

	}

	@Override
	public void onSectionItemClick(AdapterView<?> parent, View view,
			int sectionIndex, int rowIndex, long id) {
	}

	public void setSelectionActive(boolean value) {

	}

	/**
	 * Set loading state
	 */
	public void setLoading(boolean b, boolean force) {
		if (b != loading) {
			loading = b;
		}
	}

	@Override
	public final int getCount() {
		// Computed on first use as the offset past the last section, i.e. all headers plus all
		// rows, and kept until a notify method recomputes it.
		if (cachedCount < 0)
			cachedCount = getSectionOffset(getSectionCount());
		return cachedCount;
	}

	@Override
	public final Object getItem(int position) {
		int section = getSectionForPosition(position);
		// Header positions yield the section's header item, or null when the section has none;
		// other positions map to that section's row item.
		if (isSectionHeader(position))
			return (hasSectionHeader(section)) ? getSectionHeaderItem(section)
					: null;
		else
			return getRowItem(section, getPositionInSection(position));
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public final int getItemViewType(int position) {
		int section = getSectionForPosition(position);
		if (isSectionHeader(position)) {
			// Header types are numbered after the row types so the two ranges don't collide; rows
			// use getRowOffset, which returns 0 here.
			return getRowViewTypeCount() + getSectionViewType(section);
		} else {
			return getRowOffset(section, getPositionInSection(position));
		}
	}

	public TextLabel getMinimizedLabel() {
		return minimizedLabel;
	}

	public Orientation getRenderMode() {
		return renderMode;
	}

	@Override
	public int getRowViewTypeCount() {
		return 1;
	}

	@Override
	public int getSectionHeaderViewTypeCount() {
		return 0;
	}

	public GridPosition getSelectedIndexPath() {
		return new GridPosition(-1, -1);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int section = getSectionForPosition(position);

		return (isSectionHeader(position)) ? getSectionHeaderView(section,
				convertView, parent) : getRowView(section,
				getPositionInSection(position), convertView, parent);
	}

	@Override
	public final int getViewTypeCount() {
		return getRowViewTypeCount() + getSectionHeaderViewTypeCount();

	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isSectionHeader(int sectionIndex) {
		// The argument is a flat position: it is a header only when its section has one and the
		// position equals that section's starting offset.
		int section = getSectionForPosition(sectionIndex);
		return hasSectionHeader(section)
				&& getSectionOffset(section) == sectionIndex;
	}

	@Override
	public boolean isEmpty() {
		return (getCount() == 0);
	}

	@Override
	public boolean isEnabled(int position) {
		if (isSectionHeader(position)) {
			return false;
		} else {
			int section = getSectionForPosition(position);
			return isRowEnabled(section, getPositionInSection(position));
		}
	}

	@Override
	public abstract View getSectionHeaderView(int sectionIndex,
			View convertView, ViewGroup parent);

	@Override
	public int getSectionViewType(int sectionIndex) {
		return 0;
	}

	@Override
	public int getSectionForPosition(int position) {
		int i = 0;
		// Walks offsets upward until one exceeds position and returns the section before it; e.g.
		// sections of header plus 2 rows and header plus 3 rows have offsets 0, 3, 7, so position
		// 4 gives section 1. Expects a position below getCount().
		while (getSectionOffset(i) <= position)
			i++;

		return --i;
	}

	@Override
	public int getPositionInSection(int position) {
		int section = getSectionForPosition(position);
		// Subtracts the section's offset and one more for its header: position 4 above gives 4 - 3
		// - 1 = 0, the first row.
		int result = position - getSectionOffset(section);
		if (hasSectionHeader(section)) {
			--result;
		}

		return result;
	}

	@Override
	public int getSectionOffset(int sectionIndex) {
		// Counts one slot per header plus the row count of each section before sectionIndex,
		// capped at the section count, so getSectionOffset(getSectionCount()) is the whole item
		// total.
		int max = Math.min(getSectionCount(), sectionIndex);
		int nn = 0;
		for (int i = 0; i < max; i++) {
			if (hasSectionHeader(i)) {
				++nn;
			}
			nn += getSectionRowCount(i);
		}

		return nn;
	}

	@Override
	public abstract int getSectionRowCount(int sectionIndex);

	@Override
	public abstract Object getSectionHeaderItem(int sectionIndex);

	@Override
	public abstract boolean hasSectionHeader(int sectionIndex);

	public void notifyDataSetChanged() {
		// Recomputes the count before notifying so observers that query getCount see the new
		// total.
		cachedCount = getSectionOffset(getSectionCount());
		observable.notifyChanged();
	}

	public void notifyDataSetInvalidated() {
		cachedCount = getSectionOffset(getSectionCount());
		observable.notifyInvalidated();
	}

	@Override
	public final void onItemClick(AdapterView parent, View view, int position,
			long id) {
		// Translates the flat list position into section and row before handing the click to
		// onSectionItemClick.
		int sectionIndex = getSectionForPosition(position);
		onSectionItemClick(parent, view, sectionIndex,
				getPositionInSection(position), id);
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {

		Rect rect = new Rect(left, top, right, bottom);
		// Every child of the content panel is removed on each pass; layoutCaption adds the caption
		// views back when it runs.
		contentPanel.removeAllViews();
		UiHelper.layoutView(contentPanel, rect);
		layoutMinimizedLabel(rect);

		// The caption needs more than 1.5 times minimizeThreshold, 300 dp at the defaults;
		// otherwise it is skipped and the bottom passed to the super call is cut to
		// collapsedHeight dp.
		if (showCaption
				&& (rect.height() > 1.5 * UiHelper.dpToPxInt(minimizeThreshold, getContext()))) {
			layoutCaption(rect);
		} else {
			rect.bottom = rect.top + UiHelper.dpToPxInt(collapsedHeight, getContext());
		}

		lastBounds = rect;

		super.onLayout(changed, left, top, right, rect.bottom);
	}

	protected void toggleCollapsed(View button) {
		collapsed = !collapsed;

		// Needs a prior onLayout for lastBounds; collapsing also recomputes the list count and
		// notifies observers both as changed and as invalidated.
		layoutCaption(lastBounds);

		if (collapsed) {
			notifyDataSetChanged();
			notifyDataSetInvalidated();

		}
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		observable.registerObserver(observer);
	}

	public void setChartDataSource(ChartSeriesProvider chartDataSource) {
		this.chartDataSource = chartDataSource;
	}

	public void setChartDelegate(ChartPointListener chartDelegate) {
		this.chartDelegate = chartDelegate;
	}

	public void setLoadingData(boolean loading) {
		setLoading(loading, false);
	}

	public void setRenderMode(Orientation renderMode) {
		this.renderMode = renderMode;
	}

	public void setShowCaption(boolean showCaption) {
		this.showCaption = showCaption;
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		observable.unregisterObserver(observer);
	}

	public enum Orientation {
		Horizontal(0),
		Vertical(2);

		public final int value;

		private Orientation(int value) {
			this.value = value;
		}

		public Orientation getByValue(int value) {
			// Returns the constant with the matching value and throws IllegalArgumentException for
			// any other number; e.g. 2 gives Vertical and 1 throws.
			for (Orientation orient : Orientation.values()) {
				if(orient.value == value)
					return orient;
			}
			throw new IllegalArgumentException("There is no 'Orientation' enum with this value");
		}
	}

	public enum SeriesType {
		Bar(0), StackedBar(1), Line(2), StackedLine(3), Pie(3);

		public final int value;

		private SeriesType(int value) {
			this.value = value;
		}

		public SeriesType getByValue(int value) {
			// Returns the first constant in declaration order with the value, so 3 yields
			// StackedLine rather than Pie.
			for (SeriesType seriesType : SeriesType.values()) {
				if (seriesType.value == value)
					return seriesType;
			}
			throw new IllegalArgumentException(
					"There is no 'SeriesType' enum with this value");
		}
	}

	public enum Type {

		XY(0), Completion(2), Pie(3), Donut(4);

		public final int value;

		Type(int value) {

			this.value = value;
		}

		public Type getByValue(int value) {
			// Same lookup over the chart types; e.g. 1 throws, since Completion is 2.
			for (Type type : Type.values()) {
				if (type.value == value)
					return type;
			}
			throw new IllegalArgumentException(
					"There is no 'Type' enum with this value");
		}
	}

}
