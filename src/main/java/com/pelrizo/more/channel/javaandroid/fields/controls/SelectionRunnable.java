/*
 * Runnable that writes the owning SliderControl's current index into its form value when run.
 */
package com.pelrizo.more.channel.javaandroid.fields.controls;

class SelectionRunnable implements Runnable
{
	final SliderControl owner;

	SelectionRunnable(SliderControl ownerView)
	{
		owner = ownerView;
	}

	@Override
	public void run()
	{
		owner.setFormValue(owner.currentIndex);
	}
}
