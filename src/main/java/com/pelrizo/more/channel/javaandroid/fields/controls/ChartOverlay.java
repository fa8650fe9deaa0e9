/*
 * Overlay hooks with no-op defaults: drawOverlay draws nothing and transformBounds returns its
 * input unchanged.
 */
package com.pelrizo.more.channel.javaandroid.fields.controls;

import android.graphics.Canvas;
import android.graphics.RectF;

public class ChartOverlay {
    public void drawOverlay(Canvas canvas) {}
    public RectF transformBounds(RectF bounds) {
        return bounds;
    }
}
