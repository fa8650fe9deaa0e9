/*
 * Runnable that MessageDialog posts through runOnLayout to build its first form control, calling
 * create, onInit, onAdded, fill and refresh in that order.
 */
package com.pelrizo.more.channel.javaandroid.actions;

import com.pelrizo.more.channel.javaandroid.fieldviews.FieldControl;

class DialogPopulateTask implements Runnable
{
	final MessageDialog owner;
	final FieldControl view;

	DialogPopulateTask(MessageDialog messagedialog, FieldControl view) {
		this.owner = messagedialog;
		this.view = view;
	}

	public void run() {
		this.view.create();
		this.view.onInit();
		this.view.onAdded();
		this.view.fill();
		this.view.refresh();
	}
}
