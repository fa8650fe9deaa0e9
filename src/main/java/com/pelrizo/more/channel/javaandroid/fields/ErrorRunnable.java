/*
 * Shows the owner's error message, read at run time, as error text on the owner's channel host.
 */
package com.pelrizo.more.channel.javaandroid.fields;

class ErrorRunnable implements Runnable
{
    final AbstractListField owner;

    ErrorRunnable(AbstractListField _owner)
    {
        super();
        owner = _owner;
    }

	@Override
	public void run()
	{
	    this.owner.getChannelHost().showErrorText(this.owner.errorMessage);
	}
}
