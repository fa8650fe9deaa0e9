/*
 * Shows a long toast with the localized network-problem text on its context; SignupAction sets it
 * as the password-reset request's error callback.
 */
package com.brarolor.actions;

import android.content.Context;
import android.widget.Toast;

import com.pelrizo.more.util.java.presentation.ResourceManager;

final class NetworkErrorRunnable implements Runnable {

	final Context context;

	NetworkErrorRunnable(Context context) {
		this.context = context;
	}

	@Override
	public void run() {
		String message = ResourceManager
				.resolveKey("There was a network problem, please try again later.");
		Toast.makeText(context, message, Toast.LENGTH_LONG).show();
	}

}
