/*
 * Wakes one thread waiting on the callback's monitor when any dialog button is clicked, without
 * recording which button it was.
 */
package com.pelrizo.more.channel.javaandroid.fieldviews;

import android.content.DialogInterface;

class DialogNotifyListener implements DialogInterface.OnClickListener {
	
	final ConfirmDialogRunnable parent; 
	final Runnable callback;
	
	DialogNotifyListener(ConfirmDialogRunnable parent, Runnable callback) {
		this.parent = parent;
		this.callback = callback;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// notify must be called while holding the monitor, otherwise it throws
		// IllegalMonitorStateException.
		synchronized (callback) {
			callback.notify();
		}
		
	}

}
