/*
 * Help-icon handler: it opens the recover password dialog prefilled with the current value of the
 * field coded "userfield", and does nothing when no such field exists.
 */
package com.pelrizo.more.channel.javaandroid.presentation;

import android.view.View;

import com.pelrizo.more.channel.javaandroid.fieldviews.FieldControl;

class RecoverPasswordClickListener implements View.OnClickListener {

	final LoginScreen loginScreen;
	
	RecoverPasswordClickListener(LoginScreen loginScreen) {
		this.loginScreen = loginScreen;
	}

	@Override
	public void onClick(View v) {
		FieldControl field = loginScreen.findFieldByCode("userfield");
		if (field != null)
			loginScreen.showRecoverPasswordDialog(field.getStringValue());
	}
}
