/*
 * Click listener for an action label field that consumes each click without doing anything.
 */
package com.pelrizo.more.channel.javaandroid.fields;

import android.view.View;

class NoOpClickListener implements android.view.View.OnClickListener
{

    final ActionLabelField owner;

    NoOpClickListener(final ActionLabelField _owner)
    {
        super();
        owner = _owner;
    }

	@Override
	public void onClick(View v)
	{
		// intentionally does nothing
    }
}
