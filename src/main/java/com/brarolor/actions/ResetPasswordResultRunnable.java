/*
 * Handles the password-reset server reply on the context it was built with. A trimmed reply of
 * "OK" shows a message with the e-mail put in place of %@. A reply containing "<html>" shows a
 * generic error, and anything else shows a problem message followed by the raw reply.
 */
package com.brarolor.actions;

import android.content.Context;
import android.widget.Toast;

import com.brarolor.utils.WebRequest;
import com.pelrizo.more.util.java.StringUtils;
import com.pelrizo.more.util.java.presentation.ResourceManager;

final class ResetPasswordResultRunnable implements Runnable {

	ResetPasswordResultRunnable(WebRequest webRequest, String email,
			Context context) {
		this.webRequest = webRequest;
		this.email = email;
		this.context = context;
	}

	@Override
	public void run() {
		// Trimming lets "OK" with surrounding whitespace or a trailing newline still count as
		// success.
		String result = webRequest.obtainReply().trim();
		String message;
		if (result.equals("OK")) {
			message = ResourceManager.resolveKey("An email has been sent to %@ with password recovery instructions");
			message = StringUtils.replace(message, "%@", email);
			Toast.makeText(context, message, Toast.LENGTH_LONG).show();
		} else if (result.contains("<html>")) {
			message = ResourceManager.resolveKey("An error occurred, please try again later.");
			Toast.makeText(context, message, Toast.LENGTH_LONG).show();
		} else {
			message = ResourceManager.resolveKey("There was a problem with your request.");
			Toast.makeText(context, message + " (Server reply: " + result + ")", Toast.LENGTH_LONG).show();
		}
	}

	final WebRequest webRequest;
	final String email;
	final Context context;
}
