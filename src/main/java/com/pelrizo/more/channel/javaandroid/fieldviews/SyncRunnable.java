/*
 * Lets WifiSyncTask hand a queued form to its superclass display path as a Runnable, which
 * showFormFlow runs on the UI thread and waits for.
 */
package com.pelrizo.more.channel.javaandroid.fieldviews;

import com.pelrizo.more.channel.field.FlowForm;

class SyncRunnable implements Runnable {
	
	final WifiSyncTask task;
	final FlowForm request;

	SyncRunnable(WifiSyncTask task, FlowForm request) {
		this.task = task;
		this.request = request;
	}

	@Override
	public void run() {
		task.dispatchResult(request);			
	}

}
