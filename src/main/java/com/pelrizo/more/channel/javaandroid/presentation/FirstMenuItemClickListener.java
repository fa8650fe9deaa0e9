/*
 * Used when the login menu holds exactly one entry: a click looks up entry 0's "action" Runnable
 * and runs it directly.
 */
package com.pelrizo.more.channel.javaandroid.presentation;

import android.view.View;

import com.pelrizo.java.util.Dictionary2;

class FirstMenuItemClickListener implements View.OnClickListener {

	final LoginScreen loginScreen;
	FirstMenuItemClickListener(LoginScreen loginScreen) {
		this.loginScreen = loginScreen;
	}

	@Override
	public void onClick(View v) {
		((Runnable)((Dictionary2) loginScreen.menuItems.get(0)).get("action")).run();
	}
}
