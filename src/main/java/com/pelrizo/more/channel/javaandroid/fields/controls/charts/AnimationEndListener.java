/*
 * Adapts Animation.AnimationListener so that an optional Runnable runs when an animation ends.
 * Start and repeat events are ignored.
 */
package com.pelrizo.more.channel.javaandroid.fields.controls.charts;

import android.view.animation.Animation;

class AnimationEndListener implements Animation.AnimationListener
{
	final ChartLegend owner;
	final Runnable endAction;
	
	AnimationEndListener(ChartLegend owner, Runnable endAction)
	{
		this.owner = owner;
		this.endAction = endAction;
	}

	public void onAnimationEnd(Animation animation)
	{
		// A null end action makes the end event a no-op.
		if (endAction != null)
			endAction.run();
	}

	public void onAnimationRepeat(Animation animation) {}
	
	public void onAnimationStart(Animation animation) {}


}
