/*
 * Runnable that makes the owning ImageControl redraw by invalidating it when run.
 */
package com.pelrizo.more.channel.javaandroid.fields.controls;

class DrawingInvalidateRunnable implements Runnable
{
	final ImageControl view;

	DrawingInvalidateRunnable(ImageControl owner)
	{
		view = owner;
	}

	@Override
	public void run()
	{
		view.invalidate();
	}
}
