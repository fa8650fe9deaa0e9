/*
 * Creates and shows the shared progress dialog under progressLock, only when none exists yet and
 * the channel has an activity. Otherwise it does nothing, so repeated calls still show one dialog.
 * The dialog is made non-cancelable and the dimming behind it is cleared.
 */
package com.pelrizo.more.channel.javaandroid;

import android.view.WindowManager;

class ShowProgressTask implements Runnable 
{
	final ChannelApplication channel;
	final String message;

	ShowProgressTask(ChannelApplication channelApplication, String message) 
	{
		this.channel = channelApplication;
		this.message = message;
	}

	@Override
	public void run()
	{
		synchronized(ChannelApplication.progressLock)
		{
			if(ChannelApplication.progressDialog == null)
			{
				if(this.channel.channel != null)
				{
					if(this.channel.channel.getActivity() != null)
					{
						this.channel.createProgressDialog();
						// createProgressDialog may leave the field null, so it is checked again
						// before use.
						if(ChannelApplication.progressDialog != null)
						{
							ChannelApplication.progressDialog.setMessage(this.message);
							ChannelApplication.progressDialog.setCancelable(false);
							ChannelApplication.progressDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
							ChannelApplication.progressDialog.show();
						}
					}
				}
			}
		}
	}
}
