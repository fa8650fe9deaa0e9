/*
 * Runnable that fades the owning legend's title in over 150 ms, with no further end action.
 */
package com.pelrizo.more.channel.javaandroid.fields.controls.charts;

class FadeInTask implements Runnable
{
	final ChartLegend owner;
	
	FadeInTask(ChartLegend owner)
	{
		this.owner = owner;
	}
	
	public void run()
	{
		owner.fadeView(owner.getTitleLabel(),0.0f, 1.0f, 150, null);
	}


}
