/*
 * Dialog button handler that cancels the dialog it was clicked in and then dismisses it, whichever
 * button fired.
 */
package com.brarolor.g;

import android.content.DialogInterface;

class CancelDialogListener implements DialogInterface.OnClickListener {

	final TrackedScreenForm form;

	CancelDialogListener(TrackedScreenForm form) {
		this.form = form;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
		dialog.dismiss();
	}

}
