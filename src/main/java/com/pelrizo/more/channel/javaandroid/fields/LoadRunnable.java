/*
 * Passes the owner's loaded rows to onRowsLoaded and then to applyValue; an exception from either
 * is shown as channel error text instead of propagating.
 */
package com.pelrizo.more.channel.javaandroid.fields;

class LoadRunnable implements Runnable
{
    final AbstractListField owner;

    LoadRunnable(AbstractListField _owner)
    {
        super();
        owner = _owner;
    }

	@Override
	public void run()
	{
		try
		{
            this.owner.onRowsLoaded(this.owner.rows);
            this.owner.applyValue(this.owner.rows);
        }
		catch (Exception e)
		{
			this.owner.getPage().getContext().getChannel().showErrorText(e.getMessage());
		}
	}
}
