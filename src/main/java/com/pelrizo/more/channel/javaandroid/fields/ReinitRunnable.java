/*
 * Resets the owning list field and then requests a refresh, so the refresh starts from the reset
 * state.
 */
package com.pelrizo.more.channel.javaandroid.fields;

class ReinitRunnable implements Runnable
{
    final AbstractListField owner;

    ReinitRunnable(AbstractListField _owner)
    {
        super();
        owner = _owner;
    }

	@Override
	public void run()
	{
		this.owner.reset();
		this.owner.requestRefresh();
	}
}
