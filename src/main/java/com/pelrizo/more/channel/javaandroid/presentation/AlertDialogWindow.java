/*
 * Dialog window for an AlertPresenter that, once started, sets its width from the presenter's
 * pixel limits.
 */
package com.pelrizo.more.channel.javaandroid.presentation;

import android.view.ViewGroup;

public class AlertDialogWindow extends ModalDialogFragment
{
	final AlertPresenter alert;

	protected AlertDialogWindow(AlertPresenter alert)
	{
		super(alert);
		this.alert = alert;
	}

	/**
	 * Shrinks the width by 10% per step until it fits the screen, snapping to minWidth once it
	 * reaches it. For example, with a screen of 800 and a start of 1000, it goes 900, 810, then
	 * returns 729. If minWidth is wider than the screen, minWidth is returned anyway.
	 */
	private int fitWidth(int returnedWidth)
	{
		if (this.alert.screenWidth < returnedWidth) {
			if (returnedWidth <= this.alert.minWidth)
				returnedWidth = this.alert.minWidth;
			else
				returnedWidth = fitWidth((int) (returnedWidth * 0.9D));
		}
		return returnedWidth;
	}

	@Override
	protected void onDialogStarted()
	{
		super.onDialogStarted();
		// The height follows the content.
		getDialog().getWindow().setLayout(fitWidth(this.alert.maxWidth), ViewGroup.LayoutParams.WRAP_CONTENT);
	}
}
