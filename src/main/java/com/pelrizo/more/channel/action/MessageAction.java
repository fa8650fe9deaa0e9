/*
 * ConfirmChannel step that only registers the flow name message.
 */
package com.pelrizo.more.channel.action;

public class MessageAction extends ConfirmChannel
{
	@Override
	public String getLabel()
	{
		return setFlowName("message");
	}
}
