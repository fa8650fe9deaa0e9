/*
 * Runnable that applies a stored message to the channel's progress message; it holds both values
 * so it can be posted and run later.
 */
package com.pelrizo.more.channel.javaandroid;

class DeliverMessageTask implements Runnable 
{
	final ChannelApplication channel;
	final String payload;

	DeliverMessageTask(ChannelApplication channelApplication, String message) 
	{
		this.channel = channelApplication;
		this.payload = message;
	}

	@Override
	public void run()
	{
		this.channel.updateProgressMessage(this.payload);
	}
}
