/*
 * Reads channel and payload from its DelayedDeliverTask when run and passes that payload to
 * updateProgressMessage.
 */
package com.pelrizo.more.channel.javaandroid;

class DelayedDeliverRunnable implements Runnable 
{
	final DelayedDeliverTask timerTask;
	
	DelayedDeliverRunnable(DelayedDeliverTask delayedDeliverTask) 
	{
		this.timerTask = delayedDeliverTask;
	}

	@Override
	public void run()
	{
		this.timerTask.channel.updateProgressMessage(this.timerTask.payload);
	}
}
