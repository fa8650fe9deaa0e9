/*
 * Clips an ImageView's drawing to a circle: onSizeChanged builds the circular path from the new
 * size and padding, and onDraw clips the canvas to that path before the image is drawn.
 */
package com.pelrizo.more.channel.javaandroid.fields.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.widget.ImageView;

public class CircleImageView extends ImageView {
    private Path clipPath;

    public CircleImageView(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The save and restore pair limits the clip to this view's own drawing, so later drawing
        // on the same canvas is not clipped.
        canvas.save();
        try {
            canvas.clipPath(this.clipPath);
        } catch (Exception ignore) {
            // draw unclipped when clipping fails
        }
        super.onDraw(canvas);
        canvas.restore();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // With w=200, h=100 and no padding, the centre is (100, 50) and the radius is min(100,
        // 200)/2 = 50; the halving is integer division before the float cast, so a 101-pixel side
        // also gives 50.
        int centerX = (w / 2) + (getPaddingLeft() - getPaddingRight());
        int centerY = (h / 2) + (getPaddingTop() - getPaddingBottom());
        int clipHeight = (h - getPaddingTop()) - getPaddingBottom();
        int clipWidth = (w - getPaddingLeft()) - getPaddingRight();
        this.clipPath = new Path();
        this.clipPath.addCircle((float) centerX, (float) centerY, (float) (Math.min(clipHeight, clipWidth) / 2), Path.Direction.CW);
    }
}
