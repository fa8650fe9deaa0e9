package com.pelrizo.more.channel.javaandroid.actions;

import android.content.Context;
import android.content.Intent;

import com.pelrizo.more.channel.action.IvkServiceAction;

/**
 * Copies the app info and the context object into formValues before the base class saves, so both
 * entries are present when it runs.
 */
public class ContextSetup extends IvkServiceAction {
	@Override
	public boolean saveAndReturn() {
		// The "context" entry holds the app info object, not the context itself.
		this.formValues.put("context", this.getContext().getChannelConfig());
		// The "kernel" entry holds the whole context.
		this.formValues.put("kernel", this.getContext());
		// The "layout" entry holds the channel, which the calendar connector reads the device's
		// calendars through.
		this.formValues.put("layout", this.getContext().getChannel());
		boolean result = super.saveAndReturn();
		// An intent a connector hands back (mailfile, openfile) is started, from the application.
		if (this.returnValue instanceof Intent)
			((Context) this.getContext().getChannelConfig()).startActivity(((Intent) this.returnValue).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		return result;
	}
}
