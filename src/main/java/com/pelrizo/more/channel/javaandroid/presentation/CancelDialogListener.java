/*
 * Negative-button handler for the recover password dialog: it cancels and then dismisses the
 * dialog it is called for.
 */
package com.pelrizo.more.channel.javaandroid.presentation;

import android.content.DialogInterface;

class CancelDialogListener implements DialogInterface.OnClickListener {

	final LoginScreen loginScreen;

	CancelDialogListener(LoginScreen loginScreen) {
		this.loginScreen = loginScreen;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
		dialog.dismiss();
	}
}
