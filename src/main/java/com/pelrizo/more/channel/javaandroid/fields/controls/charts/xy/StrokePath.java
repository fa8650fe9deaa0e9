/*
 * A path that carries its own anti-aliased paint, so PathCanvasView can draw it with the width and
 * color set here.
 */
package com.pelrizo.more.channel.javaandroid.fields.controls.charts.xy;

import android.graphics.Paint;
import android.graphics.Path;

public class StrokePath extends Path {
    int width;
    Paint paint = new Paint();

    public StrokePath() {
        super();
        paint.setAntiAlias(true);
    }

    public void copyPath(Path other) {
        this.set(other);
    }

    public void setStrokeWidth(float value) {
        paint.setStrokeWidth(value);
    }

    public Paint getPaint() {
        return paint;
    }

    /**
     * Also switches the paint from its default fill style to stroke style.
     */
    public void setStrokeColor(int color) {
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
    }
}
