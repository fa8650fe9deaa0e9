/*
 * Logs the host out only when the dialog's positive button is clicked; other buttons do nothing.
 */
package com.pelrizo.more.channel.javaandroid.fieldviews;

import android.content.DialogInterface;

class LogoutConfirmListener implements DialogInterface.OnClickListener {
	final MainAndroid host;

	LogoutConfirmListener(MainAndroid host) {
		this.host = host;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (which == DialogInterface.BUTTON_POSITIVE)
			host.logout();
	}
}
