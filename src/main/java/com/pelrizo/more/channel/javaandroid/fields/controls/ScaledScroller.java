/*
 * Scroller whose startScroll duration can be replaced by a fixed value and is then multiplied by a
 * scale.
 */
package com.pelrizo.more.channel.javaandroid.fields.controls;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

public class ScaledScroller extends Scroller {
	
	private int mDuration = 0;
	private double scale = 1;

    public ScaledScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    public void setScale(double scale) {
        this.scale = scale;
    }
    
    public void setDuration(int duration) {
    	mDuration = duration;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // Use the fixed duration when set, and apply the scale
    	if (mDuration > 0) {
    		duration = mDuration;
    	}
        // Example: setDuration(250) with setScale(2) turns any requested duration into 500 ms.
        // With no fixed duration, a request of 300 at scale 0.5 becomes 150. The cast truncates
        // any fraction.
        super.startScroll(startX, startY, dx, dy, (int) (duration * scale));
    }
}
