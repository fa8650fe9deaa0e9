/*
 * Runnable that calls internalClear on the given presenter, so the clear can be handed to anything
 * that runs Runnables.
 */
package com.pelrizo.more.channel.javaandroid.presentation;

class ClearRunnable implements Runnable {
	final AbstractFlowView presenter;

	ClearRunnable(AbstractFlowView presenter) {
		this.presenter = presenter;
	}

	@Override
	public void run() {
		this.presenter.internalClear();
	}
}
