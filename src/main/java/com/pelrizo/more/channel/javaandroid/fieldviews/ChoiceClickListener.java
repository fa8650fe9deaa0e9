/*
 * Stores the chosen index in host.questionChoice before notifying lock, so the woken thread reads
 * that choice. The dialog is dismissed afterwards.
 */
package com.pelrizo.more.channel.javaandroid.fieldviews;

class ChoiceClickListener implements android.content.DialogInterface.OnClickListener {
	
	final ChoiceDialogTask task;
	
	ChoiceClickListener(ChoiceDialogTask task) {
		this.task = task;
	}

	@Override
	public void onClick(android.content.DialogInterface dialog, int which) {
		task.host.questionChoice = which;
		synchronized (task.lock) {
			task.lock.notify();
		}
		dialog.dismiss();
	}

}
