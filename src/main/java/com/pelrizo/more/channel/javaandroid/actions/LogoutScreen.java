/*
 * Logout action that shows no form; saving only marks a message pending on the channel and reports
 * success.
 */
package com.pelrizo.more.channel.javaandroid.actions;

import com.pelrizo.more.channel.field.FlowForm;

public class LogoutScreen extends FlowForm
{
	@Override
	public String getLabel() {
		return setFlowName("logout");
	}

	@Override
	public boolean saveAndReturn()
	{
		getContext().getChannel().setMessagePending(true);
		return true;
	}

	@Override
	public boolean hasFormCode()
	{
		return false;
	}
}
