/*
 * Runnable that runs when the title's fade-out ends: it sets the new text on the owning legend's
 * title, then fades the label back in over 150 ms.
 */
package com.pelrizo.more.channel.javaandroid.fields.controls.charts;

class TitleUpdateTask implements Runnable
{
	final ChartLegend owner;
	final String title;
	
	TitleUpdateTask(ChartLegend owner, String title)
	{
		this.owner = owner;
		this.title = title;
	}

	public void run()
	{
		owner.getTitleLabel().setText(title);
		owner.fadeView(owner.getTitleLabel(),0.0f,1.0f,150,null);
	}


}
