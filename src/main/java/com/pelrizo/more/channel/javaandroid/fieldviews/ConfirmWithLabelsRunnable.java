/*
 * Shows a two-button confirmation box with the stored title, body, labels and extra value when
 * run. Its FlagDialogListener records in the host's questionAnswer whether the positive button was
 * chosen.
 */
package com.pelrizo.more.channel.javaandroid.fieldviews;

import android.content.Context;

class ConfirmWithLabelsRunnable implements Runnable {
	
	final MainAndroid host;
	final Context context;
	final String title;
	final String body;
	final String positiveLabel;
	final String negativeLabel;
	final Object extra;

	ConfirmWithLabelsRunnable(MainAndroid host, Context context, String title, String body, String positiveLabel, String negativeLabel, Object extra) {
		this.host = host;
		this.context = context;
		this.title = title;
		this.body = body;
		this.positiveLabel = positiveLabel;
		this.negativeLabel = negativeLabel;
		this.extra = extra;
	}

	@Override
	public void run() {
		
		// This runnable is both the listener's owner and the monitor it notifies, so a waiting
		// caller wakes only after questionAnswer is set.
		MainAndroid.showConfirmBox(context, 
				title, 
				body, 
				positiveLabel, 
				negativeLabel,
				extra, new FlagDialogListener(this, this));		
		
	}

}
