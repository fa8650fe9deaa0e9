package com.pelrizo.more.channel.javaandroid.fields;

import android.widget.TextView;

/**
 * Runs on whichever thread it is posted to. It sets the owner's text, then wakes threads waiting
 * on this task.
 */
class SetTextTask implements Runnable
{
	SetTextTask(TextField2 owner, String text)
	{
		this.owner=owner;
		this.text=text;
	}
	final TextField2 owner;
	final String text;
	@Override
	public void run() 
	{
		((TextView)owner.context).setText(text);
		owner.updateRequiredState();
		// Wakes any thread waiting for the text to be applied
		synchronized(this)
		{
			this.notifyAll();
		}
		owner.updateRequiredState();
	}
}
