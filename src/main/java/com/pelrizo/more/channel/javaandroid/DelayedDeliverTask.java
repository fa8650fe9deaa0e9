/*
 * Timer-side half of a delayed progress update: when the timer fires, it wraps itself in a
 * DelayedDeliverRunnable and passes it to DeviceUtils.runAndWait, which ends in
 * channel.updateProgressMessage.
 */
package com.pelrizo.more.channel.javaandroid;

import com.pelrizo.more.channel.javaandroid.presentation.utils.DeviceUtils;

import java.util.TimerTask;

class DelayedDeliverTask extends TimerTask 
{
	final ChannelApplication channel;
	final String payload;

	DelayedDeliverTask(ChannelApplication channelApplication, String message) 
	{
		this.channel = channelApplication;
		this.payload = message;
	}

	@Override
	public void run()
	{
		DeviceUtils.runAndWait(new DelayedDeliverRunnable(this));
	}
}
