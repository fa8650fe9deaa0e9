/*
 * Runs a sync off the UI thread. onShow runs before it and onHide after it, both on the UI thread,
 * around a background call on a channel acquired from the kernel channel and then released.
 */
package com.pelrizo.more.channel.javaandroid.presentation;

import android.os.AsyncTask;

public class SyncTask extends AsyncTask<Void, Void, Void> 
{
	final SideMenuScreen screen;
	
	public SyncTask(SideMenuScreen screen)
	{
		this.screen = screen;
	}

	@Override
	protected Void doInBackground(Void... params) 
	{
		// The acquired channel is cast to SyncChannel, so acquire must return that type here.
		com.pelrizo.more.channel.database.SyncChannel s = (com.pelrizo.more.channel.database.SyncChannel)screen.getKernelChannel().getChannel().acquire();
		
		s.syncInternal(false, true);
		
		screen.getKernelChannel().getChannel().release(s); 
		
		return null;
	} 

	@Override
	protected void onPostExecute(Void channel) 
	{
		super.onPostExecute(channel);		
		
		screen.onHide();
	}

	@Override
	protected void onPreExecute() 
	{
		super.onPreExecute();
		
		screen.onShow();
	};
}
