/*
 * Runnable that clears the owning list field's filter values and does nothing else.
 */
package com.pelrizo.more.channel.javaandroid.fields;

class ResetRunnable implements Runnable
{
    final AbstractListField owner;

    ResetRunnable(AbstractListField _owner)
    {
        super();
        owner = _owner;
    }

	@Override
	public void run()
	{
		this.owner.clearFilterValues();
	}
}
