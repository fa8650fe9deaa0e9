/*
 * Runnable behind the login menu's backup entry; running it shows a long Toast in the login
 * screen's context.
 */
package com.pelrizo.more.channel.javaandroid.presentation;

import android.widget.Toast;

class BackupDatabaseAction implements Runnable {	
	
	final LoginScreen loginScreen;
	
	BackupDatabaseAction(LoginScreen loginScreen) {
		this.loginScreen = loginScreen;
	}
	@Override
	public void run() {
		Toast.makeText(loginScreen.getContext(), "This feature is not implemented!", Toast.LENGTH_LONG).show();
	}
}
