/*
 * Click listener that runs the Runnable it was built with; LoginScreen gives one to each entry of
 * its settings popup.
 */
package com.pelrizo.more.channel.javaandroid.presentation;

import android.view.View;

class ActionClickListener implements View.OnClickListener {

	final LoginScreen loginScreen;
	final Runnable action;
	
	ActionClickListener(LoginScreen loginScreen, Runnable action) {
		this.loginScreen = loginScreen;
		this.action = action;
	}

	@Override
	public void onClick(View v) {
		action.run();
	}
}
