/*
 * Stores in the host's questionAnswer whether the positive button was clicked, then wakes one
 * thread waiting on the callback's monitor.
 */
package com.pelrizo.more.channel.javaandroid.fieldviews;

import android.content.DialogInterface;

class FlagDialogListener implements DialogInterface.OnClickListener {
	final ConfirmWithLabelsRunnable parent; 
	final Runnable callback;
	
	FlagDialogListener(ConfirmWithLabelsRunnable host, Runnable callback) {
		this.parent = host;
		this.callback = callback;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		final MainAndroid host = parent.host;
		// Any other button, including negative, stores false.
		host.questionAnswer = which == DialogInterface.BUTTON_POSITIVE;
		synchronized (callback) {
			callback.notify();
		}
		
	}

}
