/*
 * Draws one point of an xy series as a round marker, with line segments running from points
 * outside the view to that marker for the primary and secondary data. onLayout places the marker
 * from the series value scaled by the safe range, moves the axis to the zero line when the data
 * range crosses zero, turns the data into an offset from that axis, and loads the segments into a
 * full-size PathCanvasView child. Selection, highlight and value changes recolour the marker
 * through updateMarker. The marker, line view and both stroke paths are created lazily and reused
 * across passes.
 */
package com.pelrizo.more.channel.javaandroid.fields.controls.charts.xy;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.more.channel.javaandroid.fields.controls.CtrlContainerChart.Orientation;
import com.pelrizo.more.channel.javaandroid.fields.controls.CtrlContainerChart.SeriesType;
import com.pelrizo.more.channel.javaandroid.fields.controls.charts.ChartSeries;
import com.pelrizo.more.channel.javaandroid.fields.controls.charts.SeriesItemView;
import com.pelrizo.more.channel.javaandroid.presentation.utils.UiHelper;

@SuppressLint("DrawAllocation")
public class XySeriesView extends SeriesItemView {
    /**
     * Marker diameters in pixels; the medium one is used when selected and the small one
     * otherwise.
     */
    protected static final int SMALL_MARKER_SIZE = 10;
    protected static final int MEDIUM_MARKER_SIZE = 16;
    protected static final int LARGE_MARKER_SIZE = 24;

    protected static final float STROKE_WIDTH = 1.5f;
    protected static final int DEFAULT_STROKE_COLOR = Color.GRAY;

    protected View markerView;
    protected PathCanvasView lineView;

    protected StrokePath primaryPath;
    protected StrokePath secondaryPath;

    public XySeriesView(Context context, ChartSeries value) {
        super(context, value);
    }

    /**
     * For line series the length is the entry at lastIndex as a share of the safe range times the
     * axis length: value 30, range 100 and a 200 px axis give 60.
     */
    protected float computeValueLength(Dictionary2 series, Rect bounds) {
        float length = 0;

        if (this.getValue().getSeriesType() == SeriesType.Line) {
            Object value = series.get(((XyDataSeries)this.getValue()).getLastIndex());

            if (value != null) {
                float percent = (float)value / this.getSafeRange();

                length = (this.getValue().getRenderMode() == Orientation.Horizontal ? bounds.height() : bounds.width()) * percent;
            }
        } else {
            // Other series types sum entries 0 through lastIndex in pixels, skipping nulls.
            int lastSign = 1;

            for (int i = 0; i <= ((XyDataSeries)this.getValue()).getLastIndex(); i++) {
                Object value = series.get(i);

                if (value != null) {
                    float v = (float) (value);

                    int sign = (v >= 0) ? 1 : -1;

                    // Trace with a non-negative series value, 2 px per unit and entries 10, -5, 8:
                    // 20, then -5 resets to 0 and adds -10, then 8 adds 16 for 6; lastSign stays
                    // -1 afterwards, so positive entries never reset.
                    if (sign != lastSign) {
                        // Restart the sum when the sign flips against the sign of the series value.
                        if ((v < 0 && this.getValue().getValue() >= 0) || (v >= 0 && this.getValue().getValue() < 0)) {
                            lastSign = sign;

                            length = 0;
                        }
                    }

                    float lineHeight = this.getPixelsPerUnit() * v;

                    length += lineHeight;
                }
            }

        }

        return length;
    }

    protected Rect computeMarkerBounds(Rect size, float diameter) {
        Rect markerRect = new Rect();
        RectF rect = UiHelper.createRectFromSize(diameter, diameter);
        rect.round(markerRect);

        // The marker is centred across the width and its centre sits at the value's share of the
        // height above the bottom: height 200, value 25, range 100 and diameter 10 give y 145.
        int x = (int) Math.rint((size.width() - markerRect.width()) * 0.5);
        int y = (int) ((int) (size.height() - ((this.getChartValue().getValue() / this.getSafeRange()) * size.height())) - (markerRect.height() * 0.5));

        // A negative series value pins the marker centre to the bottom edge, or to the left edge
        // in vertical mode.
        if (this.getValue().getValue() < 0) {
            y = (int) (size.height() - (markerRect.height() * 0.5));
        }

        // In vertical mode the value runs along the width from the left instead, while y keeps the
        // height-based result.
        if (this.getValue().getRenderMode() == Orientation.Vertical) {
            x = (int) ((int) ((this.getChartValue().getValue() / this.getSafeRange()) * size.width()) - (markerRect.width() * 0.5));

            if (this.getValue().getValue() < 0) {
                x = (int) (-markerRect.width() * 0.5);
            }
        }

        markerRect.offsetTo(x, y);

        return markerRect;
    }

    protected StrokePath getPrimaryPath() {
        // The stroke colour is read from the series only when the path is first created.
        if (primaryPath == null) {
            primaryPath = new StrokePath();
            primaryPath.setStrokeWidth(STROKE_WIDTH);
            primaryPath.setStrokeColor(this.getValue().getColor());
        }
        return primaryPath;
    }

    protected StrokePath getSecondaryPath() {
        if (secondaryPath == null) {
            secondaryPath = new StrokePath();
            secondaryPath.setStrokeWidth(STROKE_WIDTH);
            secondaryPath.setStrokeColor(this.getValue().getColor());
        }
        return secondaryPath;
    }

    /**
     * Clamps the integer range to at least 1, so divisions by it never hit zero or a negative
     * range.
     */
    protected float getSafeRange() {
        return Math.max(((XyChartSeries) this.getValue()).getRange(), 1);
    }

    protected float getPixelsPerUnit() {
        float range = this.getSafeRange();

        // Uses the parent's size, so this view must have a parent View; a 300 px tall parent and
        // range 100 give 3 px per unit in horizontal mode.
        RectF rect = UiHelper.createRectFromSize(((View)this.getParent()).getWidth(), ((View)this.getParent()).getHeight());

        if (this.getValue().getRenderMode() == Orientation.Horizontal) {
            return rect.height()  / range;
        }

        return rect.width() / range;
    }

    protected View getMarkerView() {
        if (this.markerView == null) {
            this.markerView = new View(this.getContext());
        }
        return this.markerView;
    }

    protected PathCanvasView getLineView() {
        if (this.lineView == null) {
            this.lineView = new PathCanvasView(this.getContext());

            this.lineView.setBackgroundColor(Color.TRANSPARENT);
        }
        return this.lineView;
    }

    /**
     * Callers pass half the marker width as the radius, which rounds a square marker into a circle
     * with a 2 px gray border.
     */
    protected Drawable createMarkerDrawable(float radius, int color) {
        final GradientDrawable drawable = new GradientDrawable();

        drawable.setColor(color);

        drawable.setCornerRadius(radius);

        drawable.setStroke(2, DEFAULT_STROKE_COLOR);

        return drawable;
    }

    @Override
    public void setSelectedInternal(boolean value, boolean refreshLayout) {
        super.setSelectedInternal(value, refreshLayout);

        // The marker moves at once using this view's size, with a radius of half the view width;
        // requestLayout then lets onLayout redo the placement, drawable and lines.
        Rect r = new Rect(this.getLeft(), this.getTop(), this.getRight(), this.getBottom());

        Rect markerRect = this.computeMarkerBounds(r, value ? MEDIUM_MARKER_SIZE : SMALL_MARKER_SIZE);

        UiHelper.layoutView(this.getMarkerView(), markerRect);
        this.updateMarker(r);

        this.requestLayout();
    }

    /**
     * Casts the series, so it must be an XyDataSeries even though setValue accepts any
     * ChartSeries.
     */
    public XyDataSeries getChartValue() {
        return (XyDataSeries) super.getValue();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Only the width and height of this rect are used for placement.
        Rect r = new Rect(left, top, right, bottom);

        Rect markerRect = this.computeMarkerBounds(r, this.isSelected() ? MEDIUM_MARKER_SIZE : SMALL_MARKER_SIZE);

        UiHelper.layoutView(this.getMarkerView(), markerRect);
        this.updateMarker(markerRect);

        // The marker is attached on the first pass only; later passes just move it.
        if (this.getMarkerView().getParent() == null) {
            this.addViewInLayout(this.getMarkerView(), -1, this.generateDefaultLayoutParams(), true);
        }

        // Compute position for line.
        float plotAxis;
        // By default the axis is the bottom edge in horizontal mode and the right edge in vertical
        // mode.
        if (this.getValue().getRenderMode() == Orientation.Horizontal) {
            plotAxis = r.height();
        } else {
            plotAxis = r.width();
        }
        // Axis position.

        if (this.getChartValue() != null) {
            // When the data range spans zero the axis moves to the zero line: height 200, start
            // -20 and range 100 put it 40 px up, at 160.
            if (((XyDataSeries) this.getValue()).getStartValue() < 0 && ((XyDataSeries) this.getValue()).getEndValue() > 0) {
                float safeRange = this.getSafeRange();

                if (this.getChartValue().getRenderMode() == Orientation.Horizontal) {
                    float height =   (Math.abs(this.getChartValue().getStartValue()) * r.height()) / safeRange;

                    plotAxis = (float) Math.rint(r.height() - height);
                } else {
                    float width = (Math.abs(this.getChartValue().getStartValue()) * r.width()) / safeRange;

                    plotAxis = width;
                }
            }

            // Each segment starts outside the view at the data offset from the axis and ends at
            // the marker centre; the Path is copied into the reused StrokePath.
            if (this.getChartValue().getPrimaryData() != null && this.getChartValue().getPrimaryData().count() > 0) {
                Path path = new Path();

                // Primary data extends to the left / top.
                float length = this.computeValueLength(this.getChartValue().getPrimaryData(), r);

                Point p = new Point();

                if (this.getChartValue().getRenderMode() == Orientation.Horizontal) {
                    // The start lies half a view width beyond the left edge, or half a height
                    // above the top in vertical mode.
                    p.set((int)(-r.width() * 0.5), (int) (plotAxis - length));
                } else {
                    p.set((int) (length + plotAxis), (int) (-r.height() * 0.5));
                }

                path.moveTo(p.x, p.y);

                Point marker = new Point();

                marker.set(markerRect.centerX(), markerRect.centerY());

                path.lineTo(marker.x, marker.y);

                this.getPrimaryPath().copyPath(path);

                this.getLineView().addPath(this.getPrimaryPath());
            }

            // Secondary data extends to right / bottom.
            if (this.getChartValue().getSecondaryData() != null && this.getChartValue().getSecondaryData().count() > 0) {
                Path path = new Path();

                float length = this.computeValueLength(this.getChartValue().getSecondaryData(), r);

                Point p = new Point();

                if (this.getChartValue().getRenderMode() == Orientation.Horizontal) {
                    // The start lies half a view width beyond the right edge, or half a height
                    // below the bottom in vertical mode.
                    p.set((int) (r.width() * 1.5), (int) (plotAxis - length));
                } else {
                    p.set((int) (plotAxis + length), (int) (r.height() * 1.5));
                }

                path.moveTo(p.x, p.y);

                Point marker = new Point();

                marker.set(markerRect.centerX(), markerRect.centerY());

                path.lineTo(marker.x, marker.y);

                this.getSecondaryPath().copyPath(path);

                this.getLineView().addPath(this.getSecondaryPath());
            }

            UiHelper.layoutView(this.getMarkerView(), markerRect);

            // Lines always fill the entire drawable area.
            Rect lineRect = new Rect(0, 0, r.width(), r.height());

            // The line view is appended after the marker, so as a later child it draws above it.
            if (this.getLineView().getParent() == null) {
                this.addViewInLayout(this.lineView, -1, this.generateDefaultLayoutParams(), true);
            }

            UiHelper.layoutView(this.lineView, lineRect);
        }

    }

    /**
     * Highlighted or selected markers use the series' contrast colour; the corner radius is half
     * the width of the given rect.
     */
    protected void updateMarker(Rect size) {
        int color = this.getValue().getColor();

        if (this.isHighlighted() || this.isSelected()) {
            color = this.getValue().getContrastColor();
        }

        this.getMarkerView().setBackgroundDrawable(this.createMarkerDrawable((float) (size.width() * 0.5), color));
    }

    @Override
    public void setHighlighted(boolean value) {
        super.setHighlighted(value);

        // Passes the marker's current bounds so the redrawn circle keeps its present size.
        Rect r = new Rect(this.getMarkerView().getLeft(), this.getMarkerView().getTop(), this.getMarkerView().getRight(), this.getMarkerView().getBottom());

        this.updateMarker(r);
    }

    @Override
    public void setValue(ChartSeries value) {
        super.setValue(value);

        // Recolours the marker from the new series at once; the layout request then repositions it
        // and rebuilds the lines.
        Rect r = new Rect(this.getLeft(), this.getTop(), this.getRight(), this.getBottom());
        this.updateMarker(r);

        this.requestLayout();
    }
}
