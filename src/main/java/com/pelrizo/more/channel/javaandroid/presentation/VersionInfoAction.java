/*
 * Runnable behind the version info entry; it opens the debug preferences in the login screen's
 * context.
 */
package com.pelrizo.more.channel.javaandroid.presentation;

class VersionInfoAction implements Runnable {

	final LoginScreen loginScreen;

	VersionInfoAction(LoginScreen loginScreen) {
		this.loginScreen = loginScreen;
	}

	@Override
	public void run() {
		AbstractFlowView.openDebugPreferences(loginScreen.getContext());
	}
}
