/*
 * Deletes the captured row values from the owning list field and then dismisses the owner's
 * dialog, in that order, when run.
 */
package com.pelrizo.more.channel.javaandroid.fields;

class ApplyRunnable implements Runnable
{
    final com.pelrizo.java.util.Dictionary2 values;
    final AbstractListField owner;

    ApplyRunnable(final AbstractListField _owner, final com.pelrizo.java.util.Dictionary2 values1)
    {
        super();
        owner = _owner;
        values = values1;
    }

	@Override
	public void run()
	{
		this.owner.deleteRow(this.values);
		this.owner.dialog.dismiss();
	}
}
