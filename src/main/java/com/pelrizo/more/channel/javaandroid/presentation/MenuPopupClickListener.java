/*
 * Used when the login menu has more than one entry: each click shows the prebuilt popup list in a
 * non-cancelable MessageDialog, passing an empty Hashtable and an empty string as the remaining
 * arguments.
 */
package com.pelrizo.more.channel.javaandroid.presentation;

import android.view.View;
import android.widget.LinearLayout;

import com.pelrizo.java.util.Hashtable;
import com.pelrizo.more.channel.javaandroid.presentation.control.MessageDialog;

class MenuPopupClickListener implements View.OnClickListener {

	final LoginScreen loginScreen;
	final LinearLayout menuLayout;
	
	MenuPopupClickListener(LoginScreen loginScreen, LinearLayout menuLayout) {
		this.loginScreen = loginScreen;
		this.menuLayout = menuLayout;
	}

	@Override
	public void onClick(View v) {
		MessageDialog.showNonCancelable(loginScreen.getContext(), menuLayout, new Hashtable() , "");
	}
}
