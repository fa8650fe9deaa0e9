/*
 * Runnable that shows the owning SelectField's current error message on its selection view;
 * SelectField posts it when called off the main thread.
 */
package com.pelrizo.more.channel.javaandroid.fields;

class ErrorTask implements Runnable
{
	final SelectField owner;
	ErrorTask(SelectField owner)
	{
		this.owner=owner;
	}
	@Override
	public void run() 
	{
		((SelectionView)owner.context).setError(owner.errorMessage);
	}
}
