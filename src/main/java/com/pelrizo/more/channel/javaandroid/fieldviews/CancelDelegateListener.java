/*
 * Turns a dialog cancel into a click of the positive button on the wrapped listener, so cancelling
 * is handled the same way as confirming.
 */
package com.pelrizo.more.channel.javaandroid.fieldviews;

import android.content.DialogInterface;

final class CancelDelegateListener implements DialogInterface.OnCancelListener {
	final DialogInterface.OnClickListener listener;

	CancelDelegateListener(DialogInterface.OnClickListener listener) {
		this.listener = listener;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		listener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
	}
}
