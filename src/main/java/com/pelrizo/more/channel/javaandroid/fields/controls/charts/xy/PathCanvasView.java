/*
 * Paints a list of stroke paths over the view's normal drawing, each with the paint it carries, in
 * the order added; clearPaths empties the list so the next draw shows none.
 */
package com.pelrizo.more.channel.javaandroid.fields.controls.charts.xy;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

import java.util.ArrayList;

public class PathCanvasView extends View {
    protected ArrayList paths = new ArrayList();

    public PathCanvasView(Context context) {
        super(context);
    }

    public void addPath(StrokePath value) {
        paths.add(value);
    }

    public void clearPaths() {
        paths.clear();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        for (Object o : paths) {
            StrokePath p = (StrokePath) o;

            canvas.drawPath(p, p.getPaint());
        }
    }
}
