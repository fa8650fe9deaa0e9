package com.pelrizo.more.channel.javaandroid.actions;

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
		return super.saveAndReturn();
	}
}
