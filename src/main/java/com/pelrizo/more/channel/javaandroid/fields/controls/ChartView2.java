/*
 * Abstract base for chart views; subclasses supply min/max calculation, chart preparation and
 * data-change handling. It holds the chart data, paints, view port and extra offsets. setData
 * stores the data but calls onDataChanged only from its second call on. onSizeChanged passes
 * positive dimensions to the view port handler and calls onDataChanged on every size change.
 * onDraw shows a centred no-data message while data is null and otherwise calls prepareChart on
 * the first draw that has data; every child is laid out over the whole view.
 */
package com.pelrizo.more.channel.javaandroid.fields.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.pelrizo.more.channel.javaandroid.fields.controls.charts2.data.ChartData;
import com.pelrizo.more.channel.javaandroid.fields.controls.charts2.renderer.AxisRenderer;
import com.pelrizo.more.channel.javaandroid.fields.controls.charts2.renderer.ViewPortHandler;
import com.pelrizo.more.channel.javaandroid.presentation.utils.ColorUtils;
import com.pelrizo.more.channel.javaandroid.presentation.utils.UiHelper;
import com.pelrizo.more.util.java.StringUtils;
import com.pelrizo.more.util.java.logging.Logger;
import com.pelrizo.more.util.java.presentation.ResourceManager;

public abstract class ChartView2 extends ViewGroup {

    /** no data text */
    protected String noDataText = ResourceManager.resolveKey("chart-no-data");

    /** no data description */
    protected String noDataDescription = ResourceManager.resolveKey("chart-no-data-description");

    /** chart data */
    protected ChartData data;

    /**
     * Anti-aliased black paint, right-aligned, 12dp text.
     */
    protected Paint labelPaint;

    /** Paint object used for drawing the no data text */
    protected Paint noDataPaint;

    /**
     * Receives the view's pixel size in onSizeChanged.
     */
    protected ViewPortHandler viewPortHandler;

    protected AxisRenderer axisRenderer;

    /** min x value */
    protected float xMin = 0f;

    /** max x value */
    protected float xMax = 0f;

    protected float scaleX = 1f;

    protected float maxScale = 10f;

    private float extraLeftOffset = 0f;
    private float extraTopOffset = 0f;
    private float extraRightOffset = 0f;
    private float extraBottomOffset = 0f;
    /**
     * Becomes true at the first onDraw with data and is not reset in this class, so prepareChart
     * runs at most once per instance.
     */
    private boolean dataPrepared = false;

    /** logger of the chart controls */
    protected static final Logger LOG = new Logger();

    /** indicator that determines if the chart data was set (to prevent calling onDataChanged() to early) */
    private boolean dataSet = false;

    public ChartView2(Context context) {
        super(context);
        initPaints();
    }

    public ChartView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    /**
     * Initializes the paints and the view port handler.
     */
    protected void initPaints() {
        // enable onDraw for this view group
        setWillNotDraw(false);

        // Both constructors run this, so the view port and paints exist before any size change or
        // draw uses them.
        viewPortHandler = new ViewPortHandler(getContext());
        labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        labelPaint.setColor(Color.BLACK);
        labelPaint.setTextAlign(Paint.Align.RIGHT);
        labelPaint.setTextSize(UiHelper.dpToPxInt(12f, getContext()));
        noDataPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Centre alignment makes the no-data text centre on the x passed to drawText.
        noDataPaint.setColor(ColorUtils.parseColor("#6badf6"));
        noDataPaint.setTextAlign(Paint.Align.CENTER);
        noDataPaint.setTextSize(UiHelper.dpToPxInt(13f, getContext()));
    }

    protected abstract void calcMinMax();

    protected abstract void prepareChart();

    public abstract void onDataChanged();

    public float getExtraBottomOffset() {
        return extraBottomOffset;
    }

    public float getExtraLeftOffset() {
        return extraLeftOffset;
    }

    public float getExtraRightOffset() {
        return extraRightOffset;
    }

    public float getExtraTopOffset() {
        return extraTopOffset;
    }

    public abstract int getHighestVisibleXIndex();

    public abstract int getLowestVisibleXIndex();

    public float getXChartMax() {
        return xMax;
    }

    public float getXChartMin() {
        return xMin;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // drawText's y is the baseline, and the halves use integer division, so a 401px-high view
        // puts the text baseline at 200.
        if (data == null) {
            canvas.drawText(
                    noDataText,
                    getWidth() / 2,
                    getHeight() / 2, noDataPaint);

            if (!StringUtils.isEmpty(noDataDescription)) {
                // The description sits one text line lower: descent minus ascent gives the line
                // height, so 17px on a 200px baseline puts it at 217.
                canvas.drawText(
                        noDataDescription,
                        getWidth() / 2,
                        noDataPaint.descent() - noDataPaint.ascent() + getHeight() / 2, noDataPaint);
            }

        } else {
            if (!dataPrepared) {
                prepareChart();
                this.dataPrepared = true;
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Every child gets the full view bounds from the local origin, so children cover this view
        // exactly.
        for (int i = 0; i < this.getChildCount(); i++) {
            final View child = getChildAt(i);
            child.layout(0, 0, right - left, bottom - top);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Zero sizes are not passed to the view port, but onDataChanged still runs.
        if (w > 0 && h > 0) {
            viewPortHandler.setDimensions(w, h);
        }
        onDataChanged();
        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * Set a new data object for this chart.
     */
    public void setData(ChartData data) {
        // A null argument is logged and ignored, and any earlier data stays in place.
        if (data == null) {
            Logger.warn(LOG, "Cannot set data for chart." +
                    " Provided data object is null.");
            return;
        }
        this.data = data;

        // The first call only stores the data; each later call runs onDataChanged right away.
        if (dataSet) {
            onDataChanged();
        }

        this.dataSet = true;
        Logger.debug(LOG, "Data is set on chart control.");
    }

    /**
     * Offsets are given in dp and stored in pixels, so the getters return pixels.
     */
    public void setExtraBottomOffset(float offset) {
        extraBottomOffset = UiHelper.dpToPx(offset, getContext());
    }

    public void setExtraLeftOffset(float offset) {
        extraLeftOffset = UiHelper.dpToPx(offset, getContext());
    }

    public void setExtraRightOffset(float offset) {
        extraRightOffset = UiHelper.dpToPx(offset, getContext());
    }

    public void setExtraTopOffset(float offset) {
        extraTopOffset = UiHelper.dpToPxInt(offset, getContext());
    }
}
