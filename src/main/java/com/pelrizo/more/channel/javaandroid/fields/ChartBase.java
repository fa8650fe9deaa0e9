/*
 * Draws a chart with one x axis and a left and a right y axis on top of ChartView2. initPaints
 * builds the axes, their transformers and their renderers. calcMinMax turns the visible y extremes
 * into padded axis bounds, and prepareChart reserves label margins and feeds those bounds into the
 * transformers. onDataChanged runs these steps in order, and onDraw repeats calcMinMax and
 * prepareChart whenever the visible x index range changes. It then draws background, grid and data
 * clipped to the content area, and the axis labels and values unclipped.
 */
package com.pelrizo.more.channel.javaandroid.fields;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.pelrizo.more.channel.javaandroid.fields.controls.ChartView2;
import com.pelrizo.more.channel.javaandroid.fields.controls.charts2.renderer.AxisBase.AxisDependency;
import com.pelrizo.more.channel.javaandroid.fields.controls.charts2.renderer.LineChartRenderer;
import com.pelrizo.more.channel.javaandroid.fields.controls.charts2.renderer.Transformer;
import com.pelrizo.more.channel.javaandroid.fields.controls.charts2.renderer.XAxis;
import com.pelrizo.more.channel.javaandroid.fields.controls.charts2.renderer.YAxis;
import com.pelrizo.more.channel.javaandroid.fields.controls.charts2.renderer.YAxisRenderer;
import com.pelrizo.more.channel.javaandroid.presentation.utils.ColorUtils;
import com.pelrizo.more.channel.javaandroid.presentation.utils.UiHelper;
import com.pelrizo.more.util.java.logging.Logger;

public abstract class ChartBase extends ChartView2
{
    /**
     * Fills the content rectangle in drawBackground, using the light grey set in initPaints.
     */
    protected Paint fillPaint;
    /**
     * Strokes the outline of the content rectangle in drawBorders, black and 1 dp wide.
     */
    protected Paint borderPaint;
    protected int maxVisibleCount = 50;
    protected XAxis xAxis;
    protected YAxis leftAxis;
    protected YAxis rightAxis;
    protected Transformer leftTransformer;
    protected Transformer rightTransformer;
    protected YAxisRenderer leftRenderer;
    protected YAxisRenderer rightRenderer;
    protected LineChartRenderer xAxisRenderer;
    protected boolean drawBackground = true;
    protected boolean drawBorders = true;

    /**
     * Running sums behind the average draw time logged at the end of onDraw; drawCycles is raised
     * before the division, so it is never zero there.
     */
    private long totalDrawTime = 0;
    private long drawCycles = 0;

    /**
     * Visible x index range that calcMinMax and prepareChart last ran for; null until the first
     * draw with data, which forces the first recalculation.
     */
    private Integer lastLowestIndex = null;
    private Integer lastHighestIndex = null;

    public ChartBase(Context context)
    {
        super(context);
    }

    public ChartBase(Context context, AttributeSet attributeSet)
    {
        super(context, attributeSet);
    }

    /**
     * Each y axis gets its own transformer over the shared viewPortHandler and its own renderer,
     * so the two sides scale independently.
     */
    @Override
    protected void initPaints()
    {
        super.initPaints();
        leftAxis = new YAxis(getContext(), AxisDependency.LEFT);
        rightAxis = new YAxis(getContext(), AxisDependency.RIGHT);
        xAxis = new XAxis(getContext());
        leftTransformer = new Transformer(viewPortHandler);
        rightTransformer = new Transformer(viewPortHandler);

        leftRenderer = new YAxisRenderer(getContext(), viewPortHandler, leftAxis, leftTransformer);
        rightRenderer = new YAxisRenderer(getContext(), viewPortHandler, rightAxis, rightTransformer);

        fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(ColorUtils.parseColor("#f0f0f0"));

        borderPaint = new Paint();
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.BLACK);
        borderPaint.setStrokeWidth(UiHelper.dpToPxInt(1.f, getContext()));
    }

    /**
     * With a non-custom modulus, the label step is the total label width divided by the zoomed
     * content width, rounded up. Example: 100 x values, label width 30, content width 600 and x
     * scale 1 give ceil(3000 / 600) = 5, so every fifth label is shown.
     */
    protected void computeXAxisModulus()
    {
        if (xAxis != null && xAxis.isEnabled()) {

            if (!xAxis.isAxisModulusCustom()) {
                float[] values = new float[9];
                // MSCALE_X of the touch matrix is the current horizontal zoom; zooming in shrinks
                // the modulus so more labels appear.
                viewPortHandler.getMatrixTouch().getValues(values);

                int max = (int) Math.ceil((data.getXValCount() * xAxis.labelWidth) / (viewPortHandler.contentWidth() * values[Matrix.MSCALE_X]));
                xAxis.axisLabelModulus = max;
            }

            Logger.debug(LOG, "X-Axis modulus: " + xAxis.axisLabelModulus
                    + ", x-axis label width: " + xAxis.labelWidth
                    + ", content width: " + viewPortHandler.contentWidth());

            // Keeps the step at least 1, for example when there are no x values and the quotient
            // is 0.
            if (xAxis.axisLabelModulus < 1)
                xAxis.axisLabelModulus = 1;
        }
    }

    /**
     * Bounds come from the data in the visible x index range only. Padding is spaceTop and
     * spaceBottom percent of the span. Example without start-at-zero: min 10, max 50 and both
     * spaces 10 give span 40, padding 4 and an axis of 6..54.
     */
    @Override
    protected void calcMinMax()
    {
        data.calcMinMax(getLowestVisibleXIndex(), getHighestVisibleXIndex());

        float leftMin = data.getYMin(AxisDependency.LEFT);
        float leftMax = data.getYMax(AxisDependency.LEFT);
        float rightMin = data.getYMin(AxisDependency.RIGHT);
        float rightMax = data.getYMax(AxisDependency.RIGHT);

        // With start-at-zero the span is measured from 0, so the padding scales with the distance
        // to the zero line.
        final float leftSpan = Math.abs(leftMax - (leftAxis.isStartAtZeroEnabled() ? 0f : leftMin));
        final float rightSpan = Math.abs(rightMax - (rightAxis.isStartAtZeroEnabled() ? 0f : rightMin));

        // The paddings are computed from the span before this widening, so a flat series gets no
        // padding, only the extra 1: all values 5 give an axis of 4..6.
        if (leftSpan == 0f) {
            leftMax += 1f;
            if (!leftAxis.isStartAtZeroEnabled())
                leftMin -= 1f;
        }

        if (rightSpan == 0f) {
            rightMax += 1f;
            if (!rightAxis.isStartAtZeroEnabled())
                rightMin -= 1f;
        }

        final float leftPaddingMax = leftSpan / 100f * leftAxis.getSpaceTop();
        final float rightPaddingMax = rightSpan / 100f * rightAxis.getSpaceTop();

        final float leftPaddingMin = leftSpan / 100f * leftAxis.getSpaceBottom();
        final float rightPaddingMin = rightSpan / 100f * rightAxis.getSpaceBottom();

        // The x range covers all x values, not only the visible ones; scaleX is later used by
        // prepareMatrixValuePx.
        xMax = data.getXVals().count() - 1;
        scaleX = Math.abs(xMax - xMin);


        // Start-at-zero keeps 0 inside the axis: all negative pins the top at 0, all non-negative
        // pins the bottom at 0, and mixed keeps both padded ends. A fixed min or max (non-NaN)
        // replaces the padded data value but is still clamped against 0.
        if (leftAxis.isStartAtZeroEnabled()) {
            if (leftMin < 0 && leftMax < 0) {
                leftAxis.axisMinimum = Math.min(0f,
                        !Float.isNaN(leftAxis.getAxisMinValue()) ? leftAxis.getAxisMinValue() : leftMin
                                - leftPaddingMin);
                leftAxis.axisMaximum = 0f;
            } else if (leftMin >= 0.0) {
                leftAxis.axisMinimum = 0f;
                leftAxis.axisMaximum = Math.max(0f,
                        !Float.isNaN(leftAxis.getAxisMaxValue()) ? leftAxis.getAxisMaxValue() : leftMax
                                + leftPaddingMax);
            } else {
                leftAxis.axisMinimum = Math.min(0f,
                        !Float.isNaN(leftAxis.getAxisMinValue()) ? leftAxis.getAxisMinValue() : leftMin
                                - leftPaddingMin);
                leftAxis.axisMaximum = Math.max(0f,
                        !Float.isNaN(leftAxis.getAxisMaxValue()) ? leftAxis.getAxisMaxValue() : leftMax
                                + leftPaddingMax);
            }
        } else {
            // Without start-at-zero, a fixed bound is used as it is when set; otherwise the padded
            // data extreme is used.
            leftAxis.axisMinimum = !Float.isNaN(leftAxis.getAxisMinValue()) ? leftAxis.getAxisMinValue()
                    : (leftMin - leftPaddingMin);
            leftAxis.axisMaximum = !Float.isNaN(leftAxis.getAxisMaxValue()) ? leftAxis.getAxisMaxValue()
                    : (leftMax + leftPaddingMax);
        }

        // Same rules as for the left axis, applied to the right one.
        if (rightAxis.isStartAtZeroEnabled()) {
            if (rightMin < 0 && rightMax < 0) {
                rightAxis.axisMinimum = Math.min(0f,
                        !Float.isNaN(rightAxis.getAxisMinValue()) ? rightAxis.getAxisMinValue()
                                : rightMin - rightPaddingMin);
                rightAxis.axisMaximum = 0f;
            } else if (rightMin >= 0f) {
                rightAxis.axisMinimum = 0f;
                rightAxis.axisMaximum = Math.max(0f,
                        !Float.isNaN(rightAxis.getAxisMaxValue()) ? rightAxis.getAxisMaxValue() : rightMax
                                + rightPaddingMax);
            } else {
                rightAxis.axisMinimum = Math.min(0f,
                        !Float.isNaN(rightAxis.getAxisMinValue()) ? rightAxis.getAxisMinValue() : rightMin
                                - rightPaddingMin);
                rightAxis.axisMaximum = Math.max(0f,
                        !Float.isNaN(rightAxis.getAxisMaxValue()) ? rightAxis.getAxisMaxValue() : rightMax
                                + rightPaddingMax);
            }
        }

        else
        {
            rightAxis.axisMinimum = !Float.isNaN(rightAxis.getAxisMinValue()) ? rightAxis.getAxisMinValue()
                    : (rightMin - rightPaddingMin);
            rightAxis.axisMaximum = !Float.isNaN(rightAxis.getAxisMaxValue()) ? rightAxis.getAxisMaxValue()
                    : (rightMax + rightPaddingMax);
        }

        // The transformers scale by axisRange in prepareChart, so calcMinMax has to run before it.
        leftAxis.axisRange = Math.abs(leftAxis.axisMaximum - leftAxis.axisMinimum);
        rightAxis.axisRange = Math.abs(rightAxis.axisMaximum - rightAxis.axisMinimum);
    }

    /**
     * Side margins are the y label widths on the sides that need an offset. Top and bottom get
     * twice the x label height where labels are drawn, and the extra offsets are added to all
     * four. maxScale, converted from dp to pixels, is the minimum for each side. Both transformers
     * are then set from the bounds calcMinMax left on the axes.
     */
    @Override
    protected void prepareChart()
    {
        float offsetLeft = 0.f;
        float offsetRight = 0.f;
        if (leftAxis.needsOffset())
            offsetLeft += leftAxis.getRequiredWidthSpace(leftRenderer.getPaintAxisLabels());
        if (rightAxis.needsOffset())
            offsetRight += rightAxis.getRequiredWidthSpace(rightRenderer.getPaintAxisLabels());

        float offsetTop = 0.f;
        float offsetBottom = 0.f;
        if (xAxis.isEnabled() && xAxis.isDrawLabelsEnabled() ) {
            float xLabelHeight = xAxis.labelHeight * 2.f;

            if (xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM) {
                offsetBottom += xLabelHeight;
            } else if (xAxis.getPosition() == XAxis.XAxisPosition.TOP) {
                offsetTop += xLabelHeight;
            } else if (xAxis.getPosition() == XAxis.XAxisPosition.BOTH_SIDED) {
                offsetBottom += xLabelHeight;
                offsetTop += xLabelHeight;
            }
        }
        offsetTop += getExtraTopOffset();
        offsetRight += getExtraRightOffset();
        offsetBottom += getExtraBottomOffset();
        offsetLeft += getExtraLeftOffset();

        final float scale = UiHelper.dpToPxInt(maxScale, getContext());

        viewPortHandler.restrainViewPort(
                Math.max(scale, offsetLeft),
                Math.max(scale, offsetTop),
                Math.max(scale, offsetRight),
                Math.max(scale, offsetBottom));

        Logger.debug(LOG, "offsetLeft: " + offsetLeft + ", offsetTop: " + offsetTop + ", offsetRight: " + offsetRight + ", offsetBottom: " + offsetBottom);
        Logger.debug(LOG, "Content: " + viewPortHandler.getContentRect().toString());

        // Each transformer first gets its offset matrix, then the value-to-pixel matrix built from
        // xMin, scaleX and that axis's range and minimum.
        rightTransformer.prepareMatrixOffset(rightAxis.isInverted());
        leftTransformer.prepareMatrixOffset(leftAxis.isInverted());

        rightTransformer.prepareMatrixValuePx(xMin, scaleX, rightAxis.axisRange, rightAxis.axisMinimum);
        leftTransformer.prepareMatrixValuePx(xMin, scaleX, leftAxis.axisRange, leftAxis.axisMinimum);
    }

    /**
     * Full recompute after new data: buffers, axis bounds, y label steps from those bounds, x
     * label measurement, then margins and transformers. computeAxisRange must follow calcMinMax so
     * it sees the new bounds.
     */
    @Override
    public void onDataChanged() {
        if (axisRenderer != null) {
            axisRenderer.initBuffers();
        }
        calcMinMax();

        leftRenderer.computeAxisRange(leftAxis.axisMinimum,
                leftAxis.axisMaximum);
        rightRenderer.computeAxisRange(rightAxis.axisMinimum,
                rightAxis.axisMaximum);

        xAxisRenderer.computeAxis(data.getXValMaximumLength(),
                data.getXVals());
        prepareChart();
    }

    /**
     * Any dependency other than LEFT yields the right transformer.
     */
    public Transformer getTransformer(AxisDependency dependency)
    {
        return dependency == AxisDependency.LEFT ? leftTransformer : rightTransformer;
    }

    protected void drawBackground(Canvas canvas)
    {
        if (drawBackground)
            canvas.drawRect(viewPortHandler.getContentRect(), fillPaint);
    }

    protected void drawBorders(Canvas canvas)
    {
        if (drawBorders)
            canvas.drawRect(viewPortHandler.getContentRect(), borderPaint);
    }

    public boolean isInverted(AxisDependency dependency) {
        return getAxis(dependency).isInverted();
    }

    /**
     * Any dependency other than LEFT yields the right axis.
     */
    public YAxis getAxis(AxisDependency dependency) {
        if (dependency == AxisDependency.LEFT)
            return leftAxis;
        else
            return rightAxis;
    }

    public YAxis getAxisLeft() {
        return leftAxis;
    }

    public YAxis getAxisRight() {
        return rightAxis;
    }

    public int getMaxVisibleCount() {
        return maxVisibleCount;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);

        // Without data nothing is drawn and no draw time is counted.
        if (data == null) {
            return;
        }

        long starttime = System.currentTimeMillis();

        // The modulus is recomputed every frame because it depends on the current zoom; both
        // renderers get it to bound the x range they draw.
        computeXAxisModulus();

        xAxisRenderer.calcXBounds(this, xAxis.axisLabelModulus);
        axisRenderer.calcXBounds(this, xAxis.axisLabelModulus);

        drawBackground(canvas);
        drawBorders(canvas);

        if (leftAxis.isEnabled())
            leftRenderer.computeAxisRange(leftAxis.axisMinimum,
                    leftAxis.axisMaximum);
        if (rightAxis.isEnabled())
            rightRenderer.computeAxisRange(rightAxis.axisMinimum,
                    rightAxis.axisMaximum);


        xAxisRenderer.renderAxisLine(canvas);
        leftRenderer.renderAxisLine(canvas);
        rightRenderer.renderAxisLine(canvas);

        final int lowest = getLowestVisibleXIndex();
        final int highest = getHighestVisibleXIndex();

        // Bounds and transformers are recomputed only when the visible index range changes, for
        // example after scrolling, so the y axes fit just the visible values.
        if (lastLowestIndex == null || ( lastLowestIndex != lowest) || lastHighestIndex == null || ( lastHighestIndex != highest) )
        {
            calcMinMax();
            prepareChart();
            lastLowestIndex = lowest;
            lastHighestIndex = highest;
        }

        // Grid lines and data are clipped to the content rectangle; restoring the saved count
        // afterwards lets labels and values draw in the margins.
        int clipRestoreCount = canvas.save();
        canvas.clipRect(viewPortHandler.getContentRect());

        xAxisRenderer.renderGridLines(canvas);
        leftRenderer.renderGridLines(canvas);
        rightRenderer.renderGridLines(canvas);

        axisRenderer.drawData(canvas);

        canvas.restoreToCount(clipRestoreCount);

        xAxisRenderer.renderAxisLabels(canvas);
        leftRenderer.renderAxisLabels(canvas);
        rightRenderer.renderAxisLabels(canvas);
        axisRenderer.drawValues(canvas);

        // Timing feeds only the debug log.
        long drawtime = (System.currentTimeMillis() - starttime);

        totalDrawTime += drawtime;
        drawCycles += 1;

        long average = totalDrawTime / drawCycles;
        Logger.debug(LOG, "Drawtime: " + drawtime + " ms, average: " + average
                + " ms, cycles: " + drawCycles);
    }

    public void setDrawBackground(boolean enabled) {
        drawBackground = enabled;
    }

    public void setDrawBorders(boolean enabled) {
        drawBorders = enabled;
    }
}
