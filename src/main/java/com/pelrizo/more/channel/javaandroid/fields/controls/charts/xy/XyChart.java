/*
 * Renders an XY chart from chartDataSource and acts as both datasource and delegate for its own
 * XyChartScrollView. The scroll view asks it for the item count and for one ContainerChartXY per
 * row. It also asks for a sectioned caption list, one section per series, whose rows come from a
 * CaptionDatasource keyed by the selected row. Clicks are routed to chartDelegate or
 * captionDelegate. setSelectionActive rebuilds the line-series indices and the value range that
 * feed createItemView, the value axis and the grid. onLayout lays out lazily created child views,
 * and places the caption only when the view is tall enough.
 */
package com.pelrizo.more.channel.javaandroid.fields.controls.charts.xy;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrizo.java.util.ArrayList;
import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.java.util.Hashtable;
import com.pelrizo.java.util.Sequence;
import com.pelrizo.more.channel.events.SessionResourceManager;
import com.pelrizo.more.channel.javaandroid.fields.controls.CtrlContainerChart;
import com.pelrizo.more.channel.javaandroid.fields.controls.CtrlContainerChart.Orientation;
import com.pelrizo.more.channel.javaandroid.fields.controls.CtrlContainerChart.SeriesType;
import com.pelrizo.more.channel.javaandroid.fields.controls.CtrlContainerChart.Type;
import com.pelrizo.more.channel.javaandroid.fields.controls.GridPosition;
import com.pelrizo.more.channel.javaandroid.presentation.control.TextLabel;
import com.pelrizo.more.channel.javaandroid.presentation.utils.ColorUtils;
import com.pelrizo.more.channel.javaandroid.presentation.utils.TextSizes;
import com.pelrizo.more.channel.javaandroid.presentation.utils.UiHelper;

public class XyChart extends CtrlContainerChart implements ChartScrollViewDatasource, ChartScrollViewDelegate {

  /**
   * Pixel sizes. AXIS_SIZE offsets and sizes the axis strip in vertical mode. MARGIN offsets the
   * plot and divider from the top in horizontal mode and trims width in vertical mode.
   */
  public static final int AXIS_SIZE = 64;
  public static final int MARGIN = 70;

  protected static final int LABEL_TEXT_SIZE = 12;
  protected static final int MIN_SIZE = 120;
  /**
   * Pixels per grid tick and the cap on tick count, both read by ValueGrid.adjustLabelCount.
   */
  protected static final int TICK_SPACING = 50;
  protected static final int MAX_TICKS = 10;

  protected View backgroundView;
  protected View dimOverlay;
  protected View dividerView;
  protected View frameLine;
  protected ValueGrid gridLines;

  /**
   * Pixel width of the wider of the formatted min and max labels, set by updateRange; in vertical
   * mode it sets the axis height, floored at AXIS_SIZE.
   */
  protected int labelSpan;

  protected XyAxisChartView valueAxis;
  protected XyChartScrollView scrollView;

  /**
   * Indices of Line and StackedLine series, rebuilt by setSelectionActive. createItemView reads
   * them for neighbour values and skips that step while this is null or empty.
   */
  protected Sequence seriesIndices;
  protected CaptionDelegate captionDelegate;
  protected CaptionDatasource captionDatasource;

  public XyChart(Context context) {
    super(context);
    chartType = Type.XY;
    setRenderMode(Orientation.Horizontal);
  }

  @Override
  public int getItemCount(XyChartScrollView chartScrollView) {
    // The longest series sets the row count: series with 5, 8 and 2 points give 8 rows, and no
    // series gives 0.
    int maxItemCount = 0;

    int seriesCount = chartDataSource.getSeriesCount(this);
    if (seriesCount == 0)
      return 0;

    for (int seriesIndex = 0; seriesIndex < seriesCount; seriesIndex++)
      maxItemCount = Math.max(chartDataSource.getPointCount(this, seriesIndex), maxItemCount);

    return maxItemCount;
  }

  @Override
  public View getRowView(int ip, int rowId, View convertView, ViewGroup parent) {

    // Builds a new view on each call and ignores convertView. With no selection it returns a 'No
    // Selection' placeholder. When this section has no captions for the selected row it returns a
    // 'no-entries' label. Otherwise it returns a title over a subtitle, with rowId as the caption
    // index and ip as the column.
    View itemView = null;

    // nothing is selected
    if ((getSelectedIndexPath().getRow() == -1) && (getSelectedIndexPath().getColumn() == -1)) {

      TextView noSelection = new TextView(getContext());
      itemView = noSelection;
      noSelection.setTextColor(Color.LTGRAY);
      noSelection.setGravity(Gravity.CENTER);
      noSelection.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.getSmallMediumFontSize());
      noSelection.setText(SessionResourceManager.getText("No Selection", null, null));
      // Measured at exactly captionWidth with free height so the list can read its height before
      // layout.
      noSelection.measure(MeasureSpec.makeMeasureSpec(captionWidth, MeasureSpec.EXACTLY), MeasureSpec.UNSPECIFIED);

    } else // caption count is zero
    if (captionDatasource.getCaptionCount(getSelectedIndexPath().getRow(), ip) == 0) {

      TextView noEntriesLabel = new TextView(getContext());
      itemView = noEntriesLabel;
      noEntriesLabel.setTextColor(Color.LTGRAY);
      noEntriesLabel.setGravity(Gravity.CENTER);
      noEntriesLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.getSmallFontSize());
      noEntriesLabel.setText(SessionResourceManager.getText("no-entries", null, null));

    } else {

      LinearLayout dataPanel = new LinearLayout(getContext());
      itemView = dataPanel;
      dataPanel.setOrientation(LinearLayout.VERTICAL);

      TextView titleLabel = new TextView(getContext());
      titleLabel.setTextColor(Color.LTGRAY);
      titleLabel.setGravity(Gravity.LEFT);
      titleLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.getSmallMediumFontSize());
      titleLabel.setTextColor(ColorUtils.parseColor("#4D4D4D"));
      titleLabel.setText(captionDatasource.getTitle(rowId, getSelectedIndexPath().getRow(), ip));

      TextView subtitleLabel = new TextView(getContext());
      subtitleLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.getSmallFontSize());
      subtitleLabel.setTextColor(ColorUtils.parseColor("#4D4D4D"));
      subtitleLabel.setText(captionDatasource.getSubtitle(rowId, getSelectedIndexPath().getRow(), ip));

      dataPanel.addView(titleLabel);
      dataPanel.addView(subtitleLabel);
      dataPanel.measure(MeasureSpec.makeMeasureSpec(captionWidth, MeasureSpec.EXACTLY), MeasureSpec.UNSPECIFIED);

    }
    return itemView;
  }

  @Override
  public View getSectionHeaderView(int index, View convertView, ViewGroup parent) {

    // Header for series index: a 20px color strip on the left in that series' color at row 0, and
    // a two-line label indented 25px.
    FrameLayout sectionLayout = new FrameLayout(getContext());
    sectionLayout.setBackgroundColor(ColorUtils.parseColor("#F2F2F2"));

    View colorView = new View(getContext());
    colorView.setBackgroundColor(chartDataSource.getColorIndex(this, 0, index));
    sectionLayout.addView(colorView, new FrameLayout.LayoutParams(20, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.LEFT));

    TextLabel textLabel = new TextLabel(getContext(), chartDataSource.getLabel(this, 0, index));
    textLabel.setBackgroundColor(ColorUtils.parseColor("#F2F2F2"));
    textLabel.setTextColor(ColorUtils.parseColor("#4D4D4D"));
    textLabel.setGravity(Gravity.LEFT);
    textLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.getSmallFontSize());
    textLabel.setLines(2);

    FrameLayout.LayoutParams labelLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.RIGHT);
    labelLayoutParams.setMargins(25, 0, 0, 0);
    sectionLayout.addView(textLabel, labelLayoutParams);

    // Measured only when a parent is given; with an UNSPECIFIED height spec the parent height is
    // just a hint.
    if (parent != null)
      sectionLayout.measure(MeasureSpec.makeMeasureSpec(captionWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(parent.getHeight(), MeasureSpec.UNSPECIFIED));

    return sectionLayout;

  }

  @Override
  public ContainerChartXY createItemView(XyChartScrollView chartScrollView, int rowId, boolean isItemSelected) {

    ContainerChartXY containerChart = new ContainerChartXY(getContext(), this);
    Dictionary2 prevData = null;
    Dictionary2 nextData = null;

    // Neighbour values are gathered only for line series. They are keyed by series index and
    // shared by every line series built below.
    if ((seriesIndices != null) && (seriesIndices.count() > 0)) {
      prevData = new Hashtable();
      nextData = new Hashtable();

      int seriesIndex, maxItemIndex;
      for (int i = 0; i < seriesIndices.count(); i++) {
        seriesIndex = (Integer) seriesIndices.get(i);
        maxItemIndex = chartDataSource.getPointCount(this, seriesIndex);

        // With 5 points, row 0 gets only next (row 1), row 2 gets prev 1 and next 3, and row 4
        // gets only prev 3. A single-point series at row 0 gets neither.
        if ((rowId == 0) && (maxItemIndex > 1)) {
          nextData.put(Integer.valueOf(seriesIndex), chartDataSource.getValueAt(this, rowId + 1, seriesIndex));
        } else if (rowId < maxItemIndex - 1) {
          prevData.put(Integer.valueOf(seriesIndex), chartDataSource.getValueAt(this, rowId - 1, seriesIndex));
          nextData.put(Integer.valueOf(seriesIndex), chartDataSource.getValueAt(this, rowId + 1, seriesIndex));
        } else if (rowId > 0) {
          prevData.put(Integer.valueOf(seriesIndex), chartDataSource.getValueAt(this, rowId - 1, seriesIndex));
        }
      }
    }

    Sequence values = new ArrayList();
    for (int i = 0; i < chartDataSource.getSeriesCount(this); i++) {
      SeriesType seriesType = chartDataSource.getSeriesType(this, i);
      XyChartSeries currentSeries;
      // Line series carry the neighbour maps and take the value axis min and max as their start
      // and end values; other types get a plain XyChartSeries.
      if ((seriesType == SeriesType.Line) || (seriesType == SeriesType.StackedLine)) {

        XyDataSeries dataSeries = new XyDataSeries();
        currentSeries = dataSeries;
        dataSeries.setLastIndex(i);
        dataSeries.setPrimaryData(prevData);
        dataSeries.setSecondaryData(nextData);
        dataSeries.setStartValue(valueAxis.getMinValue());
        dataSeries.setEndValue(valueAxis.getMaxValue());

      } else
        currentSeries = new XyChartSeries();

      currentSeries.setRenderMode(renderMode);
      currentSeries.setSeriesType(seriesType);
      // Each series takes its value and color at this row, with its start angle as base offset and
      // its weight.
      currentSeries.setValue(chartDataSource.getValueAt(this, rowId, i));
      currentSeries.setBaseOffset(chartDataSource.getStartAngle(this, i));
      currentSeries.setWeight(chartDataSource.getWeight(this, i));
      currentSeries.setColor(chartDataSource.getColorIndex(this, rowId, i));

      values.add(currentSeries);
    }

    containerChart.setRenderMode(renderMode);
    containerChart.updateSeries(values, isItemSelected);
    // The item label shows the value text of series 0 at this row.
    containerChart.getLabel().setText(chartDataSource.getValueText(this, rowId, 0));

    return containerChart;
  }

  @Override
  public void onSectionItemClick(AdapterView adapterView, View view, int indexPath, int rowId, long arg3) {

    // The click reaches captionDelegate only when four things hold: captions are enabled, a real
    // row was tapped, a row or column is selected, and that section has captions. It passes rowId
    // as the caption index and the section index as the column.
    if (captionDelegate.isCaptionEnabled()) {
      if (rowId != -1) {
        if ((getSelectedIndexPath().getRow() != -1) || (getSelectedIndexPath().getColumn() != -1)) {
          if (captionDatasource.getCaptionCount(getSelectedIndexPath().getRow(), indexPath) != 0)
            captionDelegate.onCaptionClick(rowId, getSelectedIndexPath().getRow(), indexPath);
        }
      }
    }

  }

  @Override
  public boolean onItemSelect(XyChartScrollView chartScrollView, int rowIndex) {
    // Point clicks always report column 0 and consume the event.
    chartDelegate.onPointClicked(this, rowIndex, 0);
    return true;
  }

  protected Object resolveValue(Object xValue) {
    return chartDataSource.formatLabel(this, xValue, 0);
  }

  @Override
  public void onReset() {
    // Clearing the scroll view selection makes getSelectedIndexPath fall back to the base class
    // value.
    getScrollView().setSelection(-1);
  }

  @Override
  public int getSectionCount() {
    return chartDataSource.getSeriesCount(this);
  }

  protected void updateRange() {

    float minValue = 0;
    // minValue starts at 0, so the axis minimum is never above zero. maxValue starts at the
    // sentinel Float.MIN_VALUE and is reported as 0 when no weight exceeds it, including when
    // there are no series.
    float maxValue = Float.MIN_VALUE;
    float weight;

    int seriesCount = chartDataSource.getSeriesCount(this);
    if (seriesCount > 0) {
      for (int i = 0; i < seriesCount; i++) {
        // Start angles drive the minimum and weights drive the maximum: start angles -20 and 0
        // with weights 80 and 50 give a range of -20..80.
        minValue = Math.min(chartDataSource.getStartAngle(this, i), minValue);
        weight = chartDataSource.getWeight(this, i);
        maxValue = Math.max(weight, maxValue);
      }
    }

    getValueAxis().setMinValue(minValue);
    getValueAxis().setMaxValue(maxValue == Float.MIN_VALUE ? 0 : maxValue);

    labelSpan = (int) Math.max(getValueAxis().measureLabelWidth(chartDataSource.formatLabel(this, minValue, 0)), getValueAxis().measureLabelWidth(chartDataSource.formatLabel(this, maxValue == Float.MIN_VALUE ? 0 : maxValue, 0)));

    getValueAxis().requestLayout();

    getGridLines().setMinValue(minValue);
    getGridLines().setMaxValue(maxValue == Float.MIN_VALUE ? 0 : maxValue);
    getGridLines().requestLayout();

    // The axis and grid each request their own layout, then this view relayouts so labelSpan takes
    // effect.
    requestLayout();
  }

  protected View getDividerView() {
    if (dividerView == null) {
      dividerView = new View(getContext());
      dividerView.setBackgroundColor(ColorUtils.parseColor("#4D4D4D"));
    }
    return dividerView;
  }

  /**
   * Created on first use, with the render mode applied only at creation; later calls return the
   * same instance.
   */
  protected XyAxisChartView getValueAxis() {
    if (valueAxis == null) {
      valueAxis = new XyAxisChartView(getContext());
      valueAxis.setBackgroundColor(Color.TRANSPARENT);
      valueAxis.setRenderMode(renderMode);
      valueAxis.setChartControl(this);
    }
    return valueAxis;
  }

  protected ValueGrid getGridLines() {
    if (gridLines == null) {
      gridLines = new ValueGrid(getContext());
      gridLines.setBackgroundColor(Color.TRANSPARENT);
      gridLines.setRenderMode(renderMode);
    }
    return gridLines;
  }

  public View getFrameLine() {
    if (frameLine == null) {
      frameLine = new View(getContext());
      frameLine.setBackgroundColor(ColorUtils.parseColor("#4D4D4D"));
    }
    return frameLine;
  }

  protected XyChartScrollView getScrollView() {
    if (scrollView == null) {
      scrollView = new XyChartScrollView(getContext());
      scrollView.setBackgroundColor(Color.TRANSPARENT);
      // The chart registers itself as the scroll view's delegate and datasource, so the callbacks
      // in this class drive it.
      scrollView.setChartScrollViewDelegate(this);
      scrollView.setChartScrollViewDatasource(this);
      scrollView.setRenderMode(getRenderMode());

    }
    return scrollView;
  }

  protected View getDimOverlay() {
    if (dimOverlay == null) {
      dimOverlay = new View(getContext());
      dimOverlay.setBackgroundColor(Color.argb(185, 255, 255, 255));
    }
    return dimOverlay;
  }

  protected View getBackgroundView() {
    if (backgroundView == null) {
      backgroundView = new View(getContext());
      backgroundView.setBackgroundColor(Color.WHITE);
    }
    return backgroundView;
  }

  protected GridPosition currentSelection() {
    // Only the row comes from the scroll view and the column is always 0; a negative position
    // means no selection.
    return (getScrollView().getSelectedItemPosition() < 0) ? null : new GridPosition(scrollView.getSelectedItemPosition(), 0);
  }

  protected void refreshData() {
    notifyDataSetChanged();
    notifyDataSetInvalidated();
  }

  @Override
  public boolean areAllItemsEnabled() {
    return false;
  }

  @Override
  public Object getRowItem(int arg0, int arg1) {
    return null;
  }

  @Override
  public boolean isRowEnabled(int arg0, int arg1) {
    return true;
  }

  @Override
  public boolean onItemDeselect(XyChartScrollView chartScrollView, int rowIndex) {
    // Clears the selection first, then reports the row to chartDelegate as the selected point in
    // column 0.
    onReset();
    chartDelegate.onPointSelected(this, rowIndex, 0);
    return true;
  }

  @Override
  public void setSelectionActive(boolean isSelectionActive) {

    // Collects line-series indices and the total point count over every series before recomputing
    // the range, so createItemView sees fresh indices.
    int seriesTotalItemCount = 0;
    Sequence indices = new ArrayList();

    int seriesCount = chartDataSource.getSeriesCount(this);
    for (int i = 0; i < seriesCount; i++) {
      SeriesType seriesType = chartDataSource.getSeriesType(this, i);
      if ((seriesType == SeriesType.Line) || (seriesType == SeriesType.StackedLine))
        indices.add(i);

      seriesTotalItemCount += chartDataSource.getPointCount(this, i);
    }

    seriesIndices = indices;
    updateRange();

    // always update the scroll view
    getScrollView().hideOldSeries();

    // The no-data label shows only when no series has points and minimizedLabel is not VISIBLE.
    boolean hasItems = (seriesTotalItemCount > 0);
    boolean noSelection = (minimizedLabel.getVisibility() == View.VISIBLE);

    noDataLabel.setVisibility((hasItems || noSelection) ? View.INVISIBLE : View.VISIBLE);
  }

  @Override
  public GridPosition getSelectedIndexPath() {
    GridPosition indexPath = currentSelection();
    // The scroll view selection takes precedence; with none, the base class selection is used.
    return (indexPath == null ? super.getSelectedIndexPath() : indexPath);
  }

  @Override
  public boolean hasStableIds() {
    return false;
  }

  @Override
  public int getSectionRowCount(int indexPath) {
    int rowCount;

    // With nothing selected the section has one row, the placeholder built by getRowView.
    // Otherwise it has the selected row's caption count for this section, with negatives clamped
    // to 0.
    if ((getSelectedIndexPath().getRow() == -1) && (getSelectedIndexPath().getColumn() == -1))
      rowCount = 1;
    else
      rowCount = Math.max(captionDatasource.getCaptionCount(getSelectedIndexPath().getRow(), indexPath), 0);

    return rowCount;
  }

  @Override
  public Object getSectionHeaderItem(int arg0) {
    return null;
  }

  @Override
  public boolean hasSectionHeader(int arg0) {
    // Every section has a header, built by getSectionHeaderView.
    return true;
  }

  protected void layoutChildren(Rect arrangedRect) {

    // Each child is attached to contentPanel only once, checked by its parent, in this fixed
    // order.
    if (getGridLines().getParent() == null)
      contentPanel.addViewInLayout(getGridLines(), -1, generateDefaultLayoutParams());

    if (getScrollView().getParent() == null)
      contentPanel.addViewInLayout(getScrollView(), -1, generateDefaultLayoutParams());

    if (getBackgroundView().getParent() == null)
      contentPanel.addViewInLayout(getBackgroundView(), -1, generateDefaultLayoutParams());

    if (getDimOverlay().getParent() == null)
      contentPanel.addViewInLayout(getDimOverlay(), -1, generateDefaultLayoutParams());

    if (getFrameLine().getParent() == null)
      contentPanel.addViewInLayout(getFrameLine(), -1, generateDefaultLayoutParams());

    if (getDividerView().getParent() == null)
      contentPanel.addViewInLayout(getDividerView(), -1, generateDefaultLayoutParams());

    if (getValueAxis().getParent() == null)
      contentPanel.addViewInLayout(getValueAxis(), -1, generateDefaultLayoutParams());

    // compute the plot rect
    UiHelper.layoutView(getScrollView(), computePlotRect(arrangedRect));

    // valueAxisShort and dividerOffset are dp converted to pixels, while plotLong stays in raw
    // pixels.
    float valueAxisShort = UiHelper.dpToPxInt(85, getContext());
    int dividerOffset = UiHelper.dpToPxInt(10, getContext());
    float plotLong = 140;

    Rect r;

    Rect dividerRect = new Rect();
    // Horizontal trace at height 500: the divider starts at y 70 with height max(500 - 140, 70) =
    // 360. The frame line then sits at y 430, and the grid spans from the divider to the frame
    // line, 360 tall, out to the right edge.
    if (renderMode == Orientation.Horizontal)
      UiHelper.createRectF(valueAxisShort - dividerOffset, MARGIN, 1, (float) Math.rint(Math.max(arrangedRect.height() - plotLong, MARGIN))).round(dividerRect);
    else
      UiHelper.createRectF(AXIS_SIZE, AXIS_SIZE, 1, (float) Math.rint(arrangedRect.width() - AXIS_SIZE - MARGIN)).round(dividerRect);
    UiHelper.layoutView(getDividerView(), dividerRect);

    r = new Rect();
    if (renderMode == Orientation.Horizontal)
      UiHelper.createRectF(0, 0, valueAxisShort, (float) Math.rint(Math.max(arrangedRect.height(), MARGIN))).round(r);
    else
      UiHelper.createRectF(AXIS_SIZE, AXIS_SIZE, (float) Math.rint(arrangedRect.width() - AXIS_SIZE - MARGIN), Math.max(labelSpan, AXIS_SIZE)).round(r);
    UiHelper.layoutView(getValueAxis(), r);

    r = new Rect();
    // Dim overlay: a left strip 85dp wide in horizontal mode, or a top strip AXIS_SIZE tall in
    // vertical mode.
    if (renderMode == Orientation.Horizontal)
      UiHelper.createRectF(0, 0, valueAxisShort, arrangedRect.height()).round(r);
    else
      UiHelper.createRectF(0, 0, arrangedRect.width(), AXIS_SIZE).round(r);
    UiHelper.layoutView(getDimOverlay(), r);

    Rect frameLineRect = new Rect();
    if (renderMode == Orientation.Horizontal)
      UiHelper.createRectF(0, MARGIN + (float) Math.rint(Math.max(arrangedRect.height() - plotLong, MARGIN)), arrangedRect.width(), 1).round(frameLineRect);
    else
      UiHelper.createRectF(AXIS_SIZE, 0, 1, (float) Math.rint(arrangedRect.height())).round(frameLineRect);
    UiHelper.layoutView(getFrameLine(), frameLineRect);

    r = new Rect();
    // A 20px strip along the right edge, or along the bottom in vertical mode.
    if (renderMode == Orientation.Horizontal)
      UiHelper.createRectF(arrangedRect.width() - 20, 0, 20, arrangedRect.height()).round(r);
    else
      UiHelper.createRectF(0, arrangedRect.height() - 20, arrangedRect.width(), 20).round(r);
    UiHelper.layoutView(getBackgroundView(), r);

    r = new Rect();
    if (renderMode == Orientation.Horizontal)
      UiHelper.createRectF(dividerRect.left, dividerRect.top, arrangedRect.width() - dividerRect.left, frameLineRect.top - dividerRect.top).round(r);
    else
      UiHelper.createRectF(dividerRect.left, dividerRect.bottom, dividerRect.width(), arrangedRect.height() - r.top).round(r);
    UiHelper.layoutView(getGridLines(), r);
  }

  protected Rect computePlotRect(Rect arrangedRect) {
    Rect plotRect = new Rect();
    // Horizontal mode uses the full width below MARGIN with height max(h - 70, 70), so height 500
    // gives a 430px plot from y 70. Vertical mode starts at x 70 with width w - AXIS_SIZE -
    // MARGIN.
    if (renderMode == Orientation.Horizontal)
      UiHelper.createRectF(0, MARGIN, (float) Math.rint(arrangedRect.width()), (float) Math.rint(Math.max(arrangedRect.height() - MARGIN, MARGIN))).round(plotRect);
    else
      UiHelper.createRectF(70, 0, (float) Math.rint(arrangedRect.width() - AXIS_SIZE - MARGIN), (float) Math.rint(Math.max(arrangedRect.height(), MARGIN))).round(plotRect);
    return plotRect;
  }

  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

    // The saved flag is restored before the height check below, so the caption can still be placed
    // here.
    boolean shouldDrawCaption = showCaption;
    showCaption = false; // do not show the caption, only the base controls
    super.onLayout(changed, left, top, right, bottom);
    showCaption = shouldDrawCaption;

    // Only the width and height of this rect feed the layout math, so the parent-relative origin
    // has no effect.
    Rect arrangedRect = new Rect(left, top, right, bottom);

    layoutChildren(arrangedRect);

    // The caption is placed only when the height is more than 1.5 × minimizeThreshold in dp.
    if (showCaption && (arrangedRect.height() > 1.5 * UiHelper.dpToPxInt(minimizeThreshold, getContext()))) {
      // With a threshold of 100dp at density 2, the threshold is 200px, so the height must exceed
      // 300px.
      layoutCaption(arrangedRect);
    }
  }

  /**
   * Used without a null check once a row or column is selected, so set it before the caption list
   * is shown.
   */
  public void setCaptionDatasource(CaptionDatasource captionDatasource) {
    this.captionDatasource = captionDatasource;
  }

  /**
   * Consulted without a null check on every section item click, so set it before the list is
   * shown.
   */
  public void setCaptionDelegate(CaptionDelegate captionDelegate) {
    this.captionDelegate = captionDelegate;
  }
}
