/*
 * Click handler that moves the owning SliderControl's index forward by one and refreshes its
 * buttons, stopping at the last item.
 */
package com.pelrizo.more.channel.javaandroid.fields.controls;

import android.view.View;

class NextClickListener implements View.OnClickListener
{
	final SliderControl owner;

	NextClickListener(SliderControl caller)
	{
		owner = caller;
	}

	@Override
	public void onClick(View v)
	{
		// With 3 items the last index is 2, so a click there does nothing.
		if (owner.currentIndex < (owner.items.count() - 1))
		{
			owner.currentIndex++;
			owner.updateButtons();
		}
	}
}
