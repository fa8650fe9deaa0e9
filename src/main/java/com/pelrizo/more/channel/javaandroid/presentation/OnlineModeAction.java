/*
 * Runs the online or offline menu entry by sending the login screen's listener a dictionary whose
 * "code" is the mode code captured when the menu was built.
 */
package com.pelrizo.more.channel.javaandroid.presentation;

import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.java.util.Hashtable;

class OnlineModeAction implements Runnable {

	final LoginScreen loginScreen;
	final String modeCode;

	OnlineModeAction(LoginScreen loginScreen, String modeCode) {
		this.loginScreen = loginScreen;
		this.modeCode = modeCode;
	}

	@Override
	public void run() {
		Dictionary2 triggerResult = new Hashtable();
		triggerResult.put("code", modeCode);
		loginScreen.listener.openItem(triggerResult, loginScreen.getKernelChannel());
	}
}
