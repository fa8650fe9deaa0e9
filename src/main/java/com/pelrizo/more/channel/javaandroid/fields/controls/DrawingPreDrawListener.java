/*
 * One-shot pre-draw hook that rescales the owning ImageControl's background bitmap just before the
 * view draws, then unregisters itself.
 */
package com.pelrizo.more.channel.javaandroid.fields.controls;

import android.view.ViewTreeObserver;

class DrawingPreDrawListener implements ViewTreeObserver.OnPreDrawListener
{
	final ImageControl view;

	DrawingPreDrawListener(ImageControl owner)
	{
		view = owner;
	}

	@Override
	public boolean onPreDraw()
	{
		view.backgroundBitmap = view.rescale(view.backgroundBitmap);
		view.getViewTreeObserver().removeOnPreDrawListener(this);
		// Returning true lets the pending draw go ahead.
		return true;
	}
}
