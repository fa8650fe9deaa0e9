/*
 * Redraws the bar field on every animator frame, growing the bar with the animated value while the
 * label keeps the field's final value, then posts the updated bitmap to the view.
 */
package com.pelrizo.more.channel.javaandroid.fields;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.widget.ImageView;

import com.pelrizo.more.util.java.ValueUtils;

class BarAnimationListener implements ValueAnimator.AnimatorUpdateListener {

    final HorizontalBarField owner;

    BarAnimationListener(HorizontalBarField owner) {
        this.owner = owner;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        // A new Canvas wraps the shared barBitmap each frame, so drawing lands in the same pixels
        // that AnimationRedrawTask then shows.
        owner.drawValues((float)
                        valueAnimator.getAnimatedValue(),
                ValueUtils.toFloat(owner.getValue()),
                new Canvas(owner.barBitmap));
        // update the image view
        ((ImageView) owner.getBodyView()).post(new AnimationRedrawTask(this));
    }
}
