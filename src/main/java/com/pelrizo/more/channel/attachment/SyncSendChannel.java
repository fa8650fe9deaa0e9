/*
 * Runs the inherited sync under the syncsend label.
 */
package com.pelrizo.more.channel.attachment;

public class SyncSendChannel extends SyncChannel
	{
	@Override
	public String getLabel()
		{
		return setFlowName("syncsend");
		}
	}
