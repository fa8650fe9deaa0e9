/*
 * Applies the given layout params to a view and then makes it visible, so the view first appears
 * with its new size already set.
 */
package com.pelrizo.more.channel.javaandroid.fields;

import android.view.View;
import android.view.ViewGroup;

class LayoutRevealRunnable implements Runnable
{
    final AbstractListField owner;
    final ViewGroup.LayoutParams layoutParams;
    final View view;

    LayoutRevealRunnable(AbstractListField _owner, View param2, ViewGroup.LayoutParams param3)
    {
        super();
        owner = _owner;
        view = param2;
        layoutParams = param3;
    }

	@Override
	public void run()
	{
		this.view.setLayoutParams(this.layoutParams);
        this.view.setVisibility(View.VISIBLE);
    }
}
