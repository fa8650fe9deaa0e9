package com.pelrizo.more.channel.javaandroid.fields;

import com.pelrizo.java.util.Consumer;

class ChainedRunnable implements Runnable
{
    final Runnable action;
    final Consumer callback;
    final AbstractListField owner;

    ChainedRunnable(final AbstractListField _owner, final Runnable action1, final Consumer callback1)
    {
        super();
        owner = _owner;
        action = action1;
        callback = callback1;
    }

	@Override
	public void run()
	{
		this.action.run();
        // dismissed is read after the action has run. When set (the values were saved and the
        // dialog closed), the create dialog reopens with the same callback.
        if (owner.dialog.dismissed)
		{
			this.owner.openCreateDialog(this.callback);
		}
	}
}
