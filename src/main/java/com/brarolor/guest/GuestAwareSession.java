/*
 * Withholds the main screen from the configured guest login: createMainScreen compares the
 * guest.user setting with the session's user login and logs out on a match, returning null; any
 * other user gets the usual main screen.
 */
package com.brarolor.guest;

import com.pelrizo.more.channel.javaandroid.fieldviews.MainAndroid;
import com.pelrizo.more.channel.model.ConnectorInfo;
import com.pelrizo.more.channel.field.KernelChannel;
import com.pelrizo.more.channel.field.SessionSettings;
import com.pelrizo.more.util.java.Settings;

public class GuestAwareSession extends MainAndroid {

	public GuestAwareSession(SessionSettings sessionSettings, ConnectorInfo connectorInfo) {
		super(sessionSettings, connectorInfo);
	}

	@Override
	protected KernelChannel createMainScreen() {
		String guest = Settings.getString("guest.user", "");
		KernelChannel response = null;
		// the guest user is logged out instead of getting a main screen
		if (guest.equals(getSession().getUserLogin())) {
			logout();
		} else {
			response = super.createMainScreen();
		}
		return response;
	}
}
