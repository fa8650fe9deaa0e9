/*
 * A Runnable that shows the presentation's layout. The layout must be an AbstractFlowView, or the
 * cast throws ClassCastException.
 */
package com.pelrizo.more.channel.javaandroid.fieldviews;

class PresentationStartTask implements Runnable {
	
	final com.pelrizo.more.channel.field.KernelChannel presentation;
	final MainAndroid host;
	
	PresentationStartTask(MainAndroid host, com.pelrizo.more.channel.field.KernelChannel presentation) {
		this.host = host;
		this.presentation = presentation;
	}

	@Override
	public void run() {
		((com.pelrizo.more.channel.javaandroid.presentation.AbstractFlowView)presentation.getLayout()).show();
	}

}
