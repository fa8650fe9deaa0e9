/*
 * Finishes hiding the side menu. The slide-out animation only moves the container, so at its end
 * the container is set to GONE, which isSideMenuVisible then reports as closed.
 */
package com.pelrizo.more.channel.javaandroid.presentation;

import android.view.View;
import android.view.animation.Animation;

class SideMenuAnimationListener implements Animation.AnimationListener
{
	final SideMenuScreen screen;
	
	SideMenuAnimationListener(SideMenuScreen screen)
	{
		this.screen = screen;
	}
	
	@Override
	public void onAnimationStart(Animation animation) { }

	@Override
	public void onAnimationEnd(Animation animation)
	{
		screen.sideMenuContainer.setVisibility(View.GONE);
	}

	@Override
	public void onAnimationRepeat(Animation animation) { }
}
