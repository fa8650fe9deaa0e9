/*
 * Calls applyAction with the callback on the owner, after dropping the owner's stored page value,
 * or on the target when the owner is inherited. The loading flag is cleared afterwards, but only
 * if applyAction returns normally.
 */
package com.pelrizo.more.channel.javaandroid.fields;

import com.pelrizo.java.util.Consumer;

class ResultRunnable implements Runnable
{
    final AbstractListField owner;
    final Consumer callback;
    final AbstractListField target;

    ResultRunnable(AbstractListField _owner, Consumer param2, AbstractListField param3)
    {
        super();
        owner = _owner;
        callback = param2;
        target = param3;
    }

	@Override
	public void run()
	{
        if (!this.owner.isInherited())
		{
			this.owner.getPage().removeValue(this.owner.getId());
			this.owner.applyAction(this.callback);
		}
		else
		{
			// no point to request new value just inherit the value
            this.target.applyAction(this.callback);
        }
		
		this.owner.loading = false;
	}
}
