/*
 * Runnable posted by ConfirmDialog.initDialog that builds the dialog control in a fixed order:
 * create, onInit, onAdded, fill, refresh.
 */
package com.pelrizo.more.channel.javaandroid.actions;

import com.pelrizo.more.channel.javaandroid.fieldviews.FieldControl;

class ConfirmDialogRunner implements Runnable {
	final ConfirmDialog owner;
	final FieldControl dialog;

	ConfirmDialogRunner(ConfirmDialog o, FieldControl p) {
		this.owner = o;
		this.dialog = p;
	}

	public void run() {
		this.dialog.create();
		this.dialog.onInit();
		this.dialog.onAdded();
		this.dialog.fill();
		this.dialog.refresh();
	}
}
