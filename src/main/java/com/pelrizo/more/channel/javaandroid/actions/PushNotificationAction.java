/*
 * Flow action that registers or unregisters push notifications and records the choice in the
 * session's "pushnotifications.enable" attribute. Any other operation, including the default
 * "status", returns whether registration is active.
 */
package com.pelrizo.more.channel.javaandroid.actions;

import com.pelrizo.more.channel.javaandroid.PushNotifications;
import com.pelrizo.more.channel.field.FlowForm;
import com.pelrizo.more.channel.session.ChannelSession;

public class PushNotificationAction extends FlowForm
{
	@Override
	public String getLabel() {
		return setFlowName("pushnotificationoperation");
	}

	public boolean saveAndReturn()
	{
		String operation = getValue("operation", "status");

		switch(operation)
		{
		// On register the attribute is set true before the service starts; on unregister it is set
		// false only after the service stops.
		case "register":
			((ChannelSession) getContext().getChannelConfig()).setAttribute("pushnotifications.enable", true);
			PushNotifications.startRegistrationService();
			break;
		case "unregister":
			PushNotifications.stopRegistrationService();
			((ChannelSession) getContext().getChannelConfig()).setAttribute("pushnotifications.enable", false);
			break;
		default:
			returnValue = PushNotifications.isRegistered();
			break;
		}

		return super.saveAndReturn();
	}
}
