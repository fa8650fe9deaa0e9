/*
 * Closes the shared progress dialog only when no progress requests are pending. It holds
 * progressLock so it can't interleave with ShowProgressTask, and it also resets the shown flag and
 * cancels the message timer.
 */
package com.pelrizo.more.channel.javaandroid;

class DismissProgressTask implements Runnable 
{
	final ChannelApplication channel;

	DismissProgressTask(ChannelApplication channelApplication) 
	{
		this.channel = channelApplication;
	}

	@Override
	public void run()
	{
		synchronized(ChannelApplication.progressLock)
		{
			if(ChannelApplication.progressDialog != null && ChannelApplication.pendingProgressCount <= 0)
			{
				ChannelApplication.progressDialog.dismiss();
				ChannelApplication.progressDialog = null;
				this.channel.progressMessageShown = false;
				if(this.channel.progressMessageTimer != null)
				{
					this.channel.progressMessageTimer.cancel();
					this.channel.progressMessageTimer = null;
				}
			}
		}
	}
}
