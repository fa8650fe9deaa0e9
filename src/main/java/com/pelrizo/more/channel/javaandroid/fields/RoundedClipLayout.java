/*
 * Linear layout that clips its children to a rounded rectangle inset by the owner's border width.
 */
package com.pelrizo.more.channel.javaandroid.fields;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.widget.LinearLayout;

class RoundedClipLayout extends LinearLayout {
    final SectionField owner;
    final int radius;
    /**
     * Rebuilt in onSizeChanged and null before the first size change.
     */
    private Path clipPath;

    RoundedClipLayout(SectionField owner, Context context, int radius) {
        super(context);
        this.owner = owner;
        this.radius = radius;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        canvas.save();
        try {
            canvas.clipPath(clipPath);
        } catch (Exception ignored) { }
        super.dispatchDraw(canvas);
        canvas.restore();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        clipPath = new Path();
        // A 200 by 100 view with border 2 gives a rectangle from (2,2) to (198,98).
        clipPath.addRoundRect(
            new RectF(owner.borderWidth, owner.borderWidth, w - owner.borderWidth, h - owner.borderWidth),
            radius, radius, Path.Direction.CW
        );
    }
}
