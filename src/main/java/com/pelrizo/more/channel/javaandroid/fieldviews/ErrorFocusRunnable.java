/*
 * Shows the error state on a field's body view and, unless skipFocus is set, moves focus to it;
 * updateValidation passes validity as skipFocus, so only invalid fields take focus.
 */
package com.pelrizo.more.channel.javaandroid.fieldviews;

import android.view.View;

class ErrorFocusRunnable implements Runnable {
	
	final FieldControl owner;
	final String message;
	final boolean skipFocus;

	ErrorFocusRunnable(FieldControl owner, String message, boolean skipFocus) {
		this.owner = owner;
		this.message = message;
		this.skipFocus = skipFocus;
	}

	@Override
	public void run() {
		owner.showErrorMessage(message);
		if (skipFocus)
			return;
		((View)owner.getBodyView()).requestFocus();			
	}

}
