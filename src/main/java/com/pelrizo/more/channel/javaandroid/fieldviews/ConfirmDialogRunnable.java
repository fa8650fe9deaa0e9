/*
 * Shows a message box with the stored title, body, button label and extra value when run; the
 * button listener it passes wakes one thread waiting on this runnable's monitor.
 */
package com.pelrizo.more.channel.javaandroid.fieldviews;

import android.content.Context;

class ConfirmDialogRunnable implements Runnable {	
	
	final MainAndroid host;
	final Context context;
	final String title;
	final String body;
	final String positiveLabel;
	final Object extra;

	ConfirmDialogRunnable(MainAndroid host, Context context, String title, String body, String positiveLabel, Object extra) {
		this.host = host;
		this.context = context;
		this.title = title;
		this.body = body;
		this.positiveLabel = positiveLabel;
		this.extra = extra;
	}

	@Override
	public void run() {
		// This runnable is given to the listener as the object to notify, so a caller waiting on
		// it resumes after a click.
		MainAndroid.showCustomMessageBox(context, 
				title, 
				body, 
				positiveLabel, extra, new DialogNotifyListener(this, this));		
	}

}
