/*
 * Series with a base offset; getRange is weight minus offset truncated to an int, so weight 12.7
 * and offset 2.5 give 10.
 */
package com.pelrizo.more.channel.javaandroid.fields.controls.charts.xy;

import com.pelrizo.more.channel.javaandroid.fields.controls.charts.ChartSeries;

public class XyChartSeries extends ChartSeries {
    private float baseOffset;

    public int getRange() {
        return (int) (this.getWeight() - this.getBaseOffset());
    }

    public float getBaseOffset() {
        return this.baseOffset;
    }

    public void setBaseOffset(float value) {
        this.baseOffset = value;
    }
}
