/*
 * Wraps a panel's refreshPresentation call in a Runnable, so a refresh of that flow view can be
 * queued and run later.
 */
package com.pelrizo.more.channel.javaandroid.fieldviews;

import com.pelrizo.more.channel.javaandroid.presentation.AbstractFlowView;

class PanelRefreshRunnable implements Runnable {
	final MainAndroid host;
	final AbstractFlowView panel;

	PanelRefreshRunnable(MainAndroid host, AbstractFlowView panel) {
		this.host = host;
		this.panel = panel;
	}

	@Override
	public void run() {
		panel.refreshPresentation();
	}
}
