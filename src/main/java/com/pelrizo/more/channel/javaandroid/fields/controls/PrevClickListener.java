/*
 * Click handler that moves the owning SliderControl's index back by one and refreshes its buttons,
 * never going below index zero.
 */
package com.pelrizo.more.channel.javaandroid.fields.controls;

import android.view.View;

class PrevClickListener implements View.OnClickListener
{
	final SliderControl owner;

	PrevClickListener(SliderControl caller)
	{
		owner = caller;
	}

	@Override
	public void onClick(View v)
	{
		if (owner.currentIndex > 0)
		{
			owner.currentIndex--;
			owner.updateButtons();
		}
	}
}
