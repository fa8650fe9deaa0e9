/*
 * Base frame layout for chart axis views. On every layout pass it builds a rect of the view's own
 * size at origin 0,0, lets the subclass adjust it through makeBounds, then calls adjustLabelCount
 * before positionLabels so the label and tick lists are resized before they are placed. Max, min
 * and render mode are plain fields read during those calls; setting them does not itself request a
 * layout.
 */
package com.pelrizo.more.channel.javaandroid.fields.controls.charts.xy;

import android.content.Context;
import android.graphics.Rect;
import android.widget.FrameLayout;

import com.pelrizo.java.util.ArrayList;
import com.pelrizo.java.util.Sequence;
import com.pelrizo.more.channel.javaandroid.fields.controls.CtrlContainerChart.Orientation;

public abstract class XyChartLayout extends FrameLayout {
    protected Orientation renderMode;

    protected float maxValue;
    protected float minValue;

    /**
     * Kept index-aligned with the subclass's label list: tick i belongs to label i.
     */
    protected Sequence tickViews = new ArrayList(); // of View

    public XyChartLayout(Context context) {
        super(context);
    }

    public float getMaxValue() {
        return this.maxValue;
    }

    public float getMinValue() {
        return this.minValue;
    }

    public Orientation getRenderMode() {
        return this.renderMode;
    }

    protected Rect makeBounds(int left, int top, int right, int bottom) {
        return new Rect(left, top, right, bottom);
    }

    protected abstract void adjustLabelCount(Rect bounds);

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        Rect rect = this.makeBounds(0, 0, right - left, bottom - top);

        this.adjustLabelCount(rect);

        this.positionLabels(rect);
    }

    protected abstract void positionLabels(Rect bounds);

    public void setMaxValue(float value) {
        this.maxValue = value;
    }

    public void setMinValue(float value) {
        this.minValue = value;
    }

    public void setRenderMode(Orientation value) {
        this.renderMode = value;
    }

}
