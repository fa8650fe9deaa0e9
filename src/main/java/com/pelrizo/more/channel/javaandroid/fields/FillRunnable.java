/*
 * Runnable wrapper that calls fill on the owning list field each time it is run.
 */
package com.pelrizo.more.channel.javaandroid.fields;

class FillRunnable implements Runnable
{
    final AbstractListField owner;

    FillRunnable(AbstractListField _owner)
    {
        super();
        owner = _owner;
    }

	@Override
	public void run()
	{
		this.owner.fill();
	}
}
