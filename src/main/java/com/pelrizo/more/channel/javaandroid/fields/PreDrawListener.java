package com.pelrizo.more.channel.javaandroid.fields;

import android.view.View;
import android.view.ViewTreeObserver;

class PreDrawListener implements ViewTreeObserver.OnPreDrawListener
{
    final AbstractListField owner;
    final View view;

    PreDrawListener(AbstractListField _owner, View param2)
    {
        super();
        owner = _owner;
        view = param2;
    }

	@Override
	public boolean onPreDraw()
	{
        // Removed first so updateHeight runs only once. Returning true lets this frame draw.
        this.view.getViewTreeObserver().removeOnPreDrawListener(this);

		owner.updateHeight();
        return true;
    }
}
