/*
 * Renders one group of an XY chart as a FrameLayout. It keeps one child view per series value: a
 * line view for Line and StackedLine series and a bar view for every other type, plus a lazily
 * built caption and a short separator tick. updateSeries brings the child views and the per-type
 * series counts in step with the values, and must run before a layout, because onLayout reads
 * those counts. On each layout the data area is sized and the zero baseline is found from the
 * series extremes. Every child then gets a rectangle from computeBarRect, which for later series
 * builds on the rectangles of earlier ones.
 */
package com.pelrizo.more.channel.javaandroid.fields.controls.charts.xy;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;

import com.pelrizo.java.util.ArrayList;
import com.pelrizo.java.util.Hashtable;
import com.pelrizo.more.channel.javaandroid.fields.controls.CtrlContainerChart;
import com.pelrizo.more.channel.javaandroid.fields.controls.charts.ChartSeries;
import com.pelrizo.more.channel.javaandroid.fields.controls.charts.SeriesItemView;
import com.pelrizo.more.channel.javaandroid.presentation.control.TextLabel;
import com.pelrizo.more.channel.javaandroid.presentation.utils.UiHelper;
import com.pelrizo.more.util.java.ValueUtils;

/**
 * Pixel constants are used as raw px; only the caption's maximum width is converted from dp.
 */
@SuppressLint("DrawAllocation")
public class ContainerChartXY extends FrameLayout {
	/**
	 * Gap in px between side-by-side bars. computeBarWidth reserves count + 1 of them, and the
	 * vertical separator tick sits this far left of x = 0.
	 */
	final static protected int barSpacing = 5;
	/**
	 * Together with maxBarSize, clamps a single or stacked bar to 70% of the data extent within
	 * [22, 40]; grouped bars are capped at 40 only.
	 */
	final static protected int minBarSize = 22;
	final static protected int maxBarSize = 40;
	/**
	 * Height budget for the caption in horizontal mode; the label is measured with at most this
	 * minus 5 px.
	 */
	final static protected int legendSize = 44;
	/**
	 * Strip taken off the data width in vertical mode; the caption is measured to at most this
	 * minus 7 px wide.
	 */
	final static protected int verticalLeftInset = 64;

	/**
	 * Decides which axis bars grow along. It is read at each layout and once when the label is
	 * created.
	 */
	private CtrlContainerChart.Orientation renderMode;

	private boolean highlighted;

	/**
	 * Number of series per series type, rebuilt by updateSeries. It is null before the first
	 * update, and both computeBarWidth and computeBarRect read it.
	 */
	protected com.pelrizo.java.util.Dictionary2 seriesCounts;

	protected TextLabel label;
	protected View separatorView;
	protected View blankView;

	/**
	 * Distance in px from the bottom (horizontal) or left (vertical) edge of the data area to the
	 * zero baseline. onLayout sets it before any rectangle is computed.
	 */
	protected float baseOffset;
	/**
	 * Child views, index-aligned with seriesValues; updateSeries keeps both sequences the same
	 * length.
	 */
	protected com.pelrizo.java.util.Sequence seriesViews = new ArrayList();
	protected com.pelrizo.java.util.Sequence seriesValues = new ArrayList();
	/**
	 * Only stored and returned here.
	 */
	protected com.pelrizo.java.util.Sequence oldSeriesValues = new ArrayList();
	protected XyChart config;
	private boolean dimmed;

	public ContainerChartXY(Context context, XyChart config) {
		super(context);

		this.config = config;
	}

	/**
	 * Returns the rectangle a series is placed against. The first series gets an empty rect on the
	 * baseline, and so does a stacked series with no earlier segment of the same sign. Any other
	 * stacked series gets the bar rect of the nearest earlier same-sign segment, and a non-stacked
	 * series gets the rect of the previous index.
	 */
	protected Rect computeStackedRect(Rect dataRect, int index, XyChartSeries series) {
		Rect stackedRect = new Rect();

		if (index > 0) {
			if (series.getSeriesType() == CtrlContainerChart.SeriesType.StackedBar || series.getSeriesType() == CtrlContainerChart.SeriesType.StackedLine) {
				stackedRect = computeSeriesRect(dataRect, series);

				for (int i = index - 1; i >= 0; i--) {
					XyChartSeries current = (XyChartSeries) seriesValues.get(i);

					// Segments of the opposite sign are skipped, so the search stops at the last
					// earlier segment with the same sign.
					if ((series.getValue() >= 0) != (current.getValue() >= 0)) {
						continue;
					}

					// This calls back into computeBarRect for an earlier index, which recurses
					// again, so layout cost grows faster than the series count.
					stackedRect = computeBarRect(dataRect, i);
					break;
				}
			}
			else {
				// Non-stacked series chain to the previous index whatever its type or sign.
				// computeBarRect steps along the axis from that rect's right or bottom edge.
				stackedRect = computeBarRect(dataRect, index - 1);
			}
		}
		else {
			stackedRect = computeSeriesRect(dataRect, series);
		}

		return stackedRect;
	}

	/**
	 * Builds a zero-size rect on the baseline: at y = height - baseOffset in horizontal mode, at x
	 * = baseOffset otherwise. It tests the series' own render mode, not the container's.
	 */
	protected Rect computeSeriesRect(Rect dataRect, XyChartSeries series) {
		Rect groupRect = new Rect();

		if (series.getRenderMode() == CtrlContainerChart.Orientation.Horizontal) {
			groupRect.offset(0, (int) (dataRect.height() - baseOffset));
		}
		else {
			groupRect.offset((int) baseOffset, 0);
		}

		return groupRect;
	}

	protected View createSerieView(XyChartSeries series) {
		View view;

		if (series.getSeriesType() == CtrlContainerChart.SeriesType.Line || series.getSeriesType() == CtrlContainerChart.SeriesType.StackedLine) {
			XySeriesView lineSeries = new XySeriesView(getContext(), series);

			view = lineSeries;
		}
		else {
			view = new ContainerChartXYBarSerieView(getContext(), series);
		}

		return view;
	}

	/**
	 * Outlines stacked segments so the stack reads as one shape. The sides along the bar are
	 * always set, but the end cap (top or bottom in horizontal mode, right or left otherwise, by
	 * sign) is set only when no later series has the same type and sign. Example: three positive
	 * stacked bars give the cap only to index 2.
	 */
	protected void setSelectionBorder(final ContainerChartXYBarSerieView view, final int index) {
		int sign = view.getValue().getValue() >= 0 ? +1 : -1;
		boolean onLast = true;

		for (int i = index + 1; i < this.seriesValues.count(); i++) {
			ChartSeries current = (ChartSeries) this.seriesValues.get(i);
			int currentSign = current.getValue() >= 0 ? +1 : -1;

			if (current.getSeriesType() == view.getValue().getSeriesType() && sign == currentSign) {
				onLast = false;
				break;
			}
		}

		int mask = Border.None.value;

		if (this.getRenderMode() == CtrlContainerChart.Orientation.Horizontal) {
			mask |= Border.Left.value | Border.Right.value;

			if (onLast) {
				if (sign > 0) {
					mask |= Border.Top.value;
				}
				else {
					mask |= Border.Bottom.value;
				}
			}
		}
		else {
			mask |= Border.Bottom.value | Border.Top.value;

			if (onLast) {
				if (sign > 0) {
					mask |= Border.Right.value;
				}
				else {
					mask |= Border.Left.value;
				}
			}
		}

		view.setSelectionBorderMask(mask);
	}

	/**
	 * Created on first call. Its gravity is taken from the render mode at that moment and is not
	 * updated if the mode changes later.
	 */
	protected TextLabel getLabel() {
		if (this.label == null) {
			this.label = new TextLabel(getContext(), "");
			this.label.setSingleLine(true);
			this.label.setMaxWidth(UiHelper.dpToPxInt(100.0F, getContext()));
			this.label.setEllipsize(TextUtils.TruncateAt.END);
			this.label.setGravity(this.getRenderMode() == CtrlContainerChart.Orientation.Horizontal ? Gravity.CENTER_VERTICAL : Gravity.RIGHT);
			this.label.setBackgroundColor(Color.TRANSPARENT);
		}

		return this.label;
	}

	/**
	 * Black tick beside the caption, created on first use and attached the first time a caption is
	 * laid out.
	 */
	protected View getSeparatorView() {
		if (this.separatorView == null) {
			this.separatorView = new View(getContext());
			this.separatorView.setBackgroundColor(Color.BLACK);
		}

		return this.separatorView;
	}

	protected View getBlankView() {
		if (this.blankView == null) {
			this.blankView = new View(getContext());
			this.blankView.setBackgroundColor(Color.TRANSPARENT);
		}

		return this.blankView;
	}

	/**
	 * Returns bar thickness across the axis in px. A StackedBar, or any series when exactly one
	 * Bar series exists, takes 70% of the data width (horizontal) or height (vertical), held
	 * within [22, 40]. So 300 px gives 210, clamped to 40, and 20 px gives 14, raised to 22.
	 */
	protected float computeBarWidth(Rect dataRect, int groupIndex, XyChartSeries series) {
		Object barCountValue = this.seriesCounts.get(CtrlContainerChart.SeriesType.Bar);
		int barCount = barCountValue == null ? 0 : (Integer) barCountValue;
		float barMaxSize = 0;

		// A Line series also takes this branch when exactly one Bar series exists.
		if (series.getSeriesType() == CtrlContainerChart.SeriesType.StackedBar || barCount == 1) {
			barMaxSize = series.getRenderMode() == CtrlContainerChart.Orientation.Horizontal ? dataRect.width() : dataRect.height();
			barMaxSize = (float) (Math.min(Math.max(barMaxSize * 0.7, minBarSize), maxBarSize));
		}
		else {
			// Grouped bars split the extent after count + 1 gaps, using integer division: 100 px
			// and 3 bars give (100 - 20) / 3 = 26. Line series take the whole extent.
			if (series.getSeriesType() != CtrlContainerChart.SeriesType.Line && series.getSeriesType() != CtrlContainerChart.SeriesType.StackedLine) {
				if (series.getRenderMode() == CtrlContainerChart.Orientation.Horizontal) {
					barMaxSize = Math.min(Math.max((dataRect.width() - (barCount + 1) * barSpacing) / barCount, 0), maxBarSize);
				}
				else {
					barMaxSize = Math.min(Math.max((dataRect.height() - (barCount + 1) * barSpacing) / barCount, 0), maxBarSize);
				}
			}
			else {
				barMaxSize = series.getRenderMode() == CtrlContainerChart.Orientation.Horizontal ? dataRect.width() : dataRect.height();
			}
		}

		return barMaxSize;
	}

	/**
	 * Places one series inside the data area. Its length along the value axis is the extent times
	 * value / range. A zero range yields NaN or infinity, which becomes 0, so the series then gets
	 * no length.
	 */
	protected Rect computeBarRect(Rect dataRect, int seriesIndex) {
		XyChartSeries series = (XyChartSeries) seriesValues.get(seriesIndex);
		float itemPositionFactor = series.getValue() / series.getRange();

		if (Float.isNaN(itemPositionFactor) || Float.isInfinite(itemPositionFactor)) {
			itemPositionFactor = 0.0F;
		}

		Rect groupRect = computeStackedRect(dataRect, seriesIndex, series);
		float width = computeBarWidth(dataRect, seriesIndex, series);
		Rect rect = new Rect();

		if (series.getSeriesType() == CtrlContainerChart.SeriesType.Bar) {
			// Non-null here, since updateSeries counted this very series under Bar.
			int gcount = (Integer) this.seriesCounts.get(CtrlContainerChart.SeriesType.Bar);

			if (series.getRenderMode() == CtrlContainerChart.Orientation.Horizontal) {
				UiHelper.createRectFromSize(width, Math.max(dataRect.height(), 0) * itemPositionFactor).round(rect);

				// Gap that spreads gcount bars over width - 10. Example: width 200 and 3 bars of
				// 40 give (200 - 10 - 120) / 2 = 35. Each bar starts that gap after the previous
				// series' right edge, the first after x = 0; a lone bar is centered.
				float offset = gcount > 1 ? (dataRect.width() - 10 - gcount * width) / (gcount - 1) : (float) ((dataRect.width() - width) * 0.5);

				// The top is placed the bar's height above the baseline, so the bar's bottom lands
				// on it.
				rect.offsetTo((int) (offset + groupRect.right), (int) (dataRect.height() - baseOffset - rect.height()));
			}
			else {
				UiHelper.createRectFromSize(Math.max(dataRect.width(), 0) * itemPositionFactor, width).round(rect);

				float offset = gcount > 1 ? (dataRect.height() - 10 - gcount * width) / (gcount - 1) : (float) ((dataRect.height() - width) * 0.5);
				// Vertical bars start at the baseline and step down from the previous rect's
				// bottom edge.
				rect.offsetTo((int) baseOffset, (int) Math.rint(offset + groupRect.bottom));
			}
		}
		else if (series.getSeriesType() == CtrlContainerChart.SeriesType.Line) {
			// A line series fills the whole extent and is centered across it, with its bottom
			// (horizontal) or left edge (vertical) on the baseline.
			if (series.getRenderMode() == CtrlContainerChart.Orientation.Horizontal) {
				UiHelper.createRectFromSize(width, (float) Math.max(dataRect.height(), 0)).round(rect);
				rect.offsetTo((int) Math.rint((dataRect.width() - width) * 0.5), (int) Math.rint(dataRect.height() - baseOffset - rect.height()));
			}
			else {
				UiHelper.createRectFromSize((float) Math.max(dataRect.width(), 0), width).round(rect);
				rect.offsetTo((int) baseOffset, (int) Math.rint((dataRect.height() - width) * 0.5));
			}
		}
		else {
			// Stacked segments are centered across the axis. Horizontal ones end at the previous
			// same-sign segment's top, and vertical ones start at its right edge.
			if (series.getRenderMode() == CtrlContainerChart.Orientation.Horizontal) {
				UiHelper.createRectFromSize(width, Math.max(dataRect.height(), 0) * itemPositionFactor).round(rect);
				rect.offsetTo((int) (((dataRect.width() - width) * 0.5)), groupRect.top - rect.height());
			}
			else {
				UiHelper.createRectFromSize(Math.max(dataRect.width(), 0) * itemPositionFactor, width).round(rect);
				rect.offsetTo(groupRect.right, (int) Math.rint((dataRect.height() - width) * 0.5));
			}
		}

		return rect;
	}

	/**
	 * Keeps the given sequence by reference, so later changes to it show at the next layout. Views
	 * are reused by index: extra values get new views appended, existing views get the new value
	 * via setValue, and surplus views are detached and dropped.
	 */
	public void updateSeries(com.pelrizo.java.util.Sequence series, boolean dimmed) {
		if (series != this.seriesValues) {
			this.seriesValues = series;
		}

		// Captured before appending, so only views that existed before this call are updated; new
		// views are built with their series.
		int createCount = this.seriesViews.count();
		if (this.seriesValues.count() > createCount) {
			// new views are appended after the existing ones
			for (int i = 0; i < this.seriesValues.count() - createCount; i++) {
				this.seriesViews.add(this.createSerieView((XyChartSeries) this.seriesValues.get(createCount + i)));
			}
		}

		int updateCount = Math.min(createCount, this.seriesValues.count());
		for (int i = 0; i < updateCount; i++) {
			((SeriesItemView) this.seriesViews.get(i)).setValue((ChartSeries) this.seriesValues.get(i));
		}

		// Bar width and spacing depend on these counts, so they are rebuilt from scratch on every
		// update.
		Hashtable seriesCounts = new Hashtable();

		for (int i = 0; i < this.seriesValues.count(); i++) {
			XyChartSeries series2 = (XyChartSeries) this.seriesValues.get(i);

			int count = ValueUtils.toInt(seriesCounts.get(series2.getSeriesType()), 0);

			seriesCounts.put(series2.getSeriesType(), count + 1);
		}

		this.seriesCounts = seriesCounts;

		// Removal runs from the highest index down, so removeAt on the last slot drops the view
		// just detached.
		if (this.seriesValues.count() < createCount) {
			for (int j = createCount - 1; j >= this.seriesValues.count(); j--) {
				View view = (View) this.seriesViews.get(j);
				if (view.getParent() != null) {
					((ViewGroup) view.getParent()).removeView(view);
				}
				this.seriesViews.removeAt(this.seriesViews.count() - 1);
			}
		}
	}

	protected void applySelection(boolean value, boolean animate) {
		for (int i = 0; i < this.seriesViews.count(); i++) {
			((SeriesItemView) this.seriesViews.get(i)).setSelectedInternal(value, animate);
		}
	}

	/**
	 * Sets 30% opacity for a dimmed group, or full opacity otherwise, with a zero-length fade.
	 */
	protected void fadeDimmed(boolean dimmed, boolean animate) {
		this.dimmed = dimmed;

		this.fadeTo(this.dimmed ? .3F : 1, 0);
	}

	/**
	 * Applies alpha through a constant animation from value to value. setFillAfter keeps that
	 * alpha after the animation ends, so a duration of 0 applies it at once.
	 */
	public void fadeTo(float value, int duration) {
		AlphaAnimation alpha = new AlphaAnimation(value, value);

		alpha.setDuration(duration);
		alpha.setFillAfter(true);
		this.startAnimation(alpha);
	}

	public boolean getHighlighted() {
		return this.highlighted;
	}

	public com.pelrizo.java.util.Sequence getOldSeriesValues() {
		return this.oldSeriesValues;
	}

	public CtrlContainerChart.Orientation getRenderMode() {
		return this.renderMode;
	}

	public com.pelrizo.java.util.Sequence getSeriesValues() {
		return this.seriesValues;
	}

	/**
	 * Positions children by hand after the FrameLayout pass. Horizontal mode keeps 70 px below the
	 * data area for the caption, and vertical mode drops verticalLeftInset from the data width.
	 * Later steps read only this rect's width and height, not its left or top.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);

		Rect dataRect = new Rect(0, 0, r - l, b - t - 70);

		if (this.renderMode == CtrlContainerChart.Orientation.Vertical) {
			dataRect = new Rect(verticalLeftInset, 0, r - l, b - t);
		}

		// Must run before layoutSeries, because computeSeriesRect and computeBarRect read
		// baseOffset.
		this.baseOffset = this.computeBaseOffset(dataRect);

		this.layoutSeries(dataRect);
		this.layoutLabel(dataRect);

		Rect frame = new Rect();
		UiHelper.createRectFromSize(dataRect.width(), dataRect.height()).round(frame);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * Finds where zero lies from the smallest getBaseOffset() and largest getWeight() over all
	 * series, with the maximum floored at 0. Example: min -20, max 80 and height 200 give 20 * 200
	 * / 100 = 40 px from the bottom. Keeping the total at least 1 prevents dividing by less than
	 * one.
	 */
	protected float computeBaseOffset(Rect dataRect) {
		float minValue = Float.MAX_VALUE;
		// Float.MIN_VALUE is the smallest positive float, so if every weight is negative the
		// maximum stays near 0.
		float maxValue = Float.MIN_VALUE;

		for (int i = 0; i < this.seriesValues.count(); i++) {
			XyChartSeries series = (XyChartSeries) this.seriesValues.get(i);

			minValue = Math.min(series.getBaseOffset(), minValue);
			maxValue = Math.max(series.getWeight(), maxValue);
		}

		float ypoint;
		maxValue = maxValue < 0 ? 0 : maxValue;
		float minMagnitude = Math.abs(minValue);
		float total = Math.max(minMagnitude + maxValue, 1);

		if (this.getRenderMode() == CtrlContainerChart.Orientation.Horizontal) {
			ypoint = minMagnitude * dataRect.height() / total;
		}
		else {
			ypoint = minMagnitude * dataRect.width() / total;
		}

		return ypoint;
	}

	/**
	 * Relies on seriesViews being at least as long as seriesValues, which updateSeries keeps true.
	 * Unattached views are added with addViewInLayout, which avoids requesting another layout
	 * during this pass.
	 */
	protected void layoutSeries(Rect dataRect) {
		for (int i = 0; i < this.seriesValues.count(); i++) {
			View view = (View) this.seriesViews.get(i);

			Rect rect = this.computeBarRect(dataRect, i);

			// Only bar views get a selection border; line views are laid out as they are.
			if (view instanceof ContainerChartXYBarSerieView) {
				setSelectionBorder((ContainerChartXYBarSerieView) view, i);
			}

			if (view.getParent() == null) {
				this.addViewInLayout(view, -1, this.generateDefaultLayoutParams(), true);
			}

			UiHelper.layoutView(view, rect);
		}
	}

	protected void setDimmed(boolean value) {
		this.fadeDimmed(value, false);
	}

	public void setHighlighted(boolean value) {
		this.highlighted = value;

		for (int i = 0; i < this.seriesViews.count(); i++) {
			((SeriesItemView) this.seriesViews.get(i)).setHighlighted(value);
		}
	}

	public void setOldSeriesValues(com.pelrizo.java.util.Sequence value) {
		this.oldSeriesValues = value;
	}

	public void setRenderMode(CtrlContainerChart.Orientation value) {
		this.renderMode = value;
	}

	/**
	 * Does not call super, so the state goes to the child views without animation and the
	 * container's own selected flag stays unchanged.
	 */
	@Override
	public void setSelected(boolean value) {
		this.applySelection(value, false);
	}

	public void setSeriesValues(com.pelrizo.java.util.Sequence value) {
		this.updateSeries(value, false);
	}

	/**
	 * Removes an empty caption. Otherwise a 1 x 5 px black tick marks the middle of the axis and
	 * the caption is placed beside it. getLabel runs before this.label is read directly, so the
	 * field is set there.
	 */
	protected void layoutLabel(Rect dataRect) {
		if (this.getLabel().getText().length() == 0) {
			removeView(this.getLabel());
		}
		else {
			Rect devicerect = new Rect();

			if (this.getRenderMode() == CtrlContainerChart.Orientation.Horizontal) {
				UiHelper.createRectFromSize(1, 5).round(devicerect);
				devicerect.offsetTo(dataRect.centerX(), dataRect.bottom);
				devicerect.offset((int) (-devicerect.width() * 0.5), 0);
			}
			else {
				UiHelper.createRectFromSize(1, 5).round(devicerect);
				// The vertical tick sits 5 px left of x = 0 and is raised 2 px, half its 5 px
				// height truncated.
				devicerect.offsetTo(-barSpacing, dataRect.centerY());
				devicerect.offset(0, (int) (-devicerect.height() * 0.5));
			}

			if (this.getSeparatorView().getParent() == null) {
				FrameLayout.LayoutParams params = this.generateDefaultLayoutParams();
				this.addViewInLayout(this.getSeparatorView(), -1, params, true);
			}

			UiHelper.layoutView(this.getSeparatorView(), devicerect);

			Rect framerect = new Rect();

			if (this.getRenderMode() == CtrlContainerChart.Orientation.Horizontal) {
				// The caption is centered 5 px below the data area, within at most width - 10 by
				// legendSize - 5.
				this.getLabel().measure(MeasureSpec.makeMeasureSpec(dataRect.width() - 10, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(legendSize - 5, MeasureSpec.AT_MOST));
				UiHelper.createRectFromSize(this.label.getMeasuredWidth(), this.label.getMeasuredHeight()).round(framerect);

				framerect.offsetTo((int) Math.rint((dataRect.width() - framerect.width()) * 0.5), (int) Math.rint(dataRect.height() + 5));
			}
			else {
				this.getLabel().measure(MeasureSpec.makeMeasureSpec(verticalLeftInset - 7, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(dataRect.height(), MeasureSpec.AT_MOST));
				UiHelper.createRectFromSize(this.label.getMeasuredWidth(), this.label.getMeasuredHeight()).round(framerect);

				// The vertical caption ends 7 px left of x = 0 and is centered on the data height.
				framerect.offsetTo(-framerect.width() - 7, (int) Math.rint((dataRect.height() - framerect.height()) * 0.5));
			}

			if (this.getLabel().getParent() == null) {

				FrameLayout.LayoutParams params = this.generateDefaultLayoutParams();

				// Padding is cleared only when the label is first attached.
				this.getLabel().setPadding(0, 0, 0, 0);
				this.addViewInLayout(this.getLabel(), -1, params, true);
			}

			UiHelper.layoutView(this.getLabel(), framerect);
		}
	}
}
