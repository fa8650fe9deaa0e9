/*
 * Runnable that rebuilds the presenter's menu first and its next-flow entries second.
 */
package com.pelrizo.more.channel.javaandroid.presentation;

class RefreshRunnable implements Runnable {
	final AbstractFlowView presenter;

	RefreshRunnable(AbstractFlowView presenter) {
		this.presenter = presenter;
	}

	@Override
	public void run() {
		this.presenter.rebuildMenu();
		this.presenter.rebuildNextFlows();
	}
}
