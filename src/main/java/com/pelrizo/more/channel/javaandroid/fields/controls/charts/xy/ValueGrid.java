/*
 * Draws a chart's value grid as thin child views: evenly spaced gray tick lines, plus a red zero
 * line while the value range crosses zero. adjustLabelCount sizes the tick pool and creates or
 * drops the zero line from the current min and max. positionLabels then attaches any detached
 * views and lays them out inside the bounds, so it must follow adjustLabelCount with the same
 * range.
 */
package com.pelrizo.more.channel.javaandroid.fields.controls.charts.xy;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.View;

import com.pelrizo.more.channel.javaandroid.fields.controls.CtrlContainerChart.Orientation;
import com.pelrizo.more.channel.javaandroid.presentation.utils.ColorUtils;
import com.pelrizo.more.channel.javaandroid.presentation.utils.UiHelper;

public class ValueGrid extends XyChartLayout {

  /**
   * Red zero line; non-null only while the range spans zero as of the last adjustLabelCount.
   */
  protected View zeroLine;

  public ValueGrid(Context context) {
    super(context);
  }

  @Override
  protected void adjustLabelCount(Rect boundsRect) {

    int adjustedTickCount;

    // Tick count is the axis length divided by TICK_SPACING (integer division), clamped to
    // 1..MAX_TICKS: a 230px height gives 4, 40px gives 1, 800px gives 10. A non-positive max gives
    // no ticks.
    if (maxValue > 0) {

      if (renderMode == Orientation.Horizontal)
        adjustedTickCount = (int) Math.max(Math.min(Math.floor(boundsRect.height() / XyChart.TICK_SPACING), XyChart.MAX_TICKS), 1);
      else
        adjustedTickCount = (int) Math.max(Math.min(Math.floor(boundsRect.width() / XyChart.TICK_SPACING), XyChart.MAX_TICKS), 1);

    } else
      adjustedTickCount = 0;

    if (adjustedTickCount < tickViews.count()) {
      View interiorView;
      // Surplus ticks are detached and removed from the end of the pool; new ones are only created
      // here and get attached in positionLabels.
      for (int i = tickViews.count() - 1; i >= adjustedTickCount; i--) {
        interiorView = (View) tickViews.get(i);
        UiHelper.removeFromParent(interiorView);
        tickViews.remove(interiorView);
      }
    } else
      for (int i = tickViews.count(); i < adjustedTickCount; i++) {
        View tickView = new View(getContext());
        tickView.setBackgroundColor(ColorUtils.parseColor("#D2D2D2"));
        tickViews.add(tickView);
      }

    // A zero line exists only while the range spans zero. It is dropped once the range no longer
    // spans zero.
    if (!((minValue < 0) && (maxValue > 0)) && (zeroLine != null)) {
      UiHelper.removeFromParent(zeroLine);
      zeroLine = null;
    } else if ((minValue < 0) && (maxValue > 0) && (zeroLine == null)) {
      View zeroLineView = new View(getContext());
      zeroLineView.setBackgroundColor(Color.RED);
      zeroLine = zeroLineView;
    }
  }

  @Override
  protected void positionLabels(Rect boundsRect) {

    if (tickViews.count() == 0)
      return;

    float tickSpacing;

    if (renderMode == Orientation.Horizontal)
      tickSpacing = boundsRect.height() / tickViews.count();
    else
      tickSpacing = boundsRect.width() / tickViews.count();

    View tickView;
    for (int i = 0; i < tickViews.count(); i++) {

      tickView = (View) tickViews.get(i);

      Rect tickRect = new Rect();
      if (renderMode == Orientation.Horizontal)
        UiHelper.createRectF(0, i * tickSpacing, boundsRect.width(), 1).round(tickRect);
      else
        UiHelper.createRectF(boundsRect.width() - (i * tickSpacing), 0, 1, boundsRect.height()).round(tickRect);

      // Views created by adjustLabelCount have no parent yet and are attached on their first
      // layout.
      if (tickView.getParent() == null)
        addViewInLayout(tickView, -1, generateDefaultLayoutParams(), true);

      UiHelper.layoutView(tickView, tickRect);
    }

    if ((minValue < 0) && (maxValue > 0)) {

      // Zero sits |min|/(max+|min|) along the axis, from the bottom in horizontal mode and from
      // the left in vertical mode. For min -20, max 80 and height 200 that is 40, so y = 160. The
      // span is floored at 1.
      float adjustedRange = Math.max(maxValue + Math.abs(minValue), 1);

      Rect zeroLineRect = new Rect();
      if (renderMode == Orientation.Horizontal) {
        float zeroLinePos = (Math.abs(minValue) * boundsRect.height()) / adjustedRange;
        UiHelper.createRectF(-boundsRect.left, (float) Math.rint(boundsRect.height() - zeroLinePos), boundsRect.width() + boundsRect.left, 1).round(zeroLineRect);
      } else {
        float zeroLinePos = (Math.abs(minValue) * boundsRect.width()) / adjustedRange;
        UiHelper.createRectF(zeroLinePos, -boundsRect.top, 1, boundsRect.height() + boundsRect.top).round(zeroLineRect);
      }

      if (zeroLine.getParent() == null)
        addViewInLayout(zeroLine, -1, generateDefaultLayoutParams(), true);

      UiHelper.layoutView(zeroLine, zeroLineRect);
    }

  }

}
