/*
 * Line chart built on ChartBase. It installs a ChartRenderer for the axes and a LineChartRenderer
 * for the x axis. It makes sure at least one value counts as visible when the data has entries. It
 * reports the visible index range by mapping the content area's left and right edges back to x
 * indices through the left-axis transformer.
 */
package com.pelrizo.more.channel.javaandroid.fields.controls;

import android.content.Context;
import android.util.AttributeSet;

import com.pelrizo.more.channel.javaandroid.fields.ChartBase;
import com.pelrizo.more.channel.javaandroid.fields.controls.charts2.data.LineData;
import com.pelrizo.more.channel.javaandroid.fields.controls.charts2.renderer.AxisBase.AxisDependency;
import com.pelrizo.more.channel.javaandroid.fields.controls.charts2.renderer.ChartRenderer;
import com.pelrizo.more.channel.javaandroid.fields.controls.charts2.renderer.LineChartRenderer;

/**
 * Line chart
 */
public class LineChartView extends ChartBase {

    public LineChartView(Context context) {
        super(context);
    }

    public LineChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initPaints() {
        super.initPaints();

        // Assigned after super.initPaints, so these two renderers are the ones in place once this
        // method returns.
        this.axisRenderer = new ChartRenderer(getContext(), this, viewPortHandler);

        this.xAxisRenderer = new LineChartRenderer(getContext(), viewPortHandler, xAxis, leftTransformer);
    }

    @Override
    protected void calcMinMax() {
        super.calcMinMax();

        // An unset visible count of 0 becomes 1, but only when the data has entries.
        if(maxVisibleCount == 0){
            if(data.getEntryCount() > 0)
                maxVisibleCount = 1;
        }
    }

    @Override
    public int getHighestVisibleXIndex() {

        float[] pos = new float[]{ viewPortHandler.getContentRight() , viewPortHandler.getContentBottom() };

        getTransformer(AxisDependency.LEFT).pixelsToValue(pos);

        // The right edge is converted from pixels to a value and then clamped or truncated. For
        // example, with 10 x values a result of 12.4 gives 9, while 6.7 gives 6.
        if (pos[0] >= data.getXValCount())
            return data.getXValCount() - 1;
        else
            return (int) pos[0];
    }

    public LineData getLineData() {
        return (LineData) data;
    }

    @Override
    public int getLowestVisibleXIndex() {

        float[] pos = new float[]{ viewPortHandler.getContentLeft() , viewPortHandler.getContentBottom() };

        getTransformer(AxisDependency.LEFT).pixelsToValue(pos);

        // The left edge uses (int)(pos + 1), so 2.3 gives 3 and 2.0 also gives 3. Anything at or
        // below 0 gives 0.
        if (pos[0] <= 0)
            return 0;
        else
            return (int) (pos[0] + 1);
    }
}
