/*
 * Holds the data for one xy series: primary and secondary dictionaries, the last index to read
 * from them, and the start and end of the value range. It only stores and returns what is set;
 * XySeriesView reads these to place lines and the zero axis.
 */
package com.pelrizo.more.channel.javaandroid.fields.controls.charts.xy;

import com.pelrizo.java.util.Dictionary2;

public class XyDataSeries extends XyChartSeries {
    protected Dictionary2 primaryData;
    protected Dictionary2 secondaryData;
    /**
     * Inclusive: XySeriesView sums keys 0 through this index, or reads only this key for line
     * series.
     */
    protected int lastIndex;
    private float startValue;

    private float endValue;

    public void setPrimaryData(Dictionary2 value) {
        this.primaryData = value;
    }

    public void setSecondaryData(Dictionary2 value) {
        this.secondaryData = value;
    }

    public Dictionary2 getPrimaryData() {
        return this.primaryData;
    }

    public Dictionary2 getSecondaryData() {
        return this.secondaryData;
    }

    public int getLastIndex() {
        return this.lastIndex;
    }

    public float getStartValue() {
        return this.startValue;
    }

    public float getEndValue() {
        return this.endValue;
    }

    public void setStartValue(float value) {
        this.startValue = value;
    }

    public void setEndValue(float value) {
        this.endValue = value;
    }

    public void setLastIndex(int value) {
        this.lastIndex = value;
    }

}
