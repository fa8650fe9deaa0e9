/*
 * Eases out by mapping t to 1 + (t - 1)^5: 0 gives 0, 1 gives 1, and 0.5 gives 1 - 0.03125 =
 * 0.96875.
 */
package com.pelrizo.more.channel.javaandroid.fields.controls;

import android.view.animation.Interpolator;

final class DecelerateQuartInterpolator implements Interpolator {
	
	@Override
	public float getInterpolation(float t) {
	    t -= 1.0f;
	    return t * (t * t * t * t) + 1.0f;
	}
	
}
