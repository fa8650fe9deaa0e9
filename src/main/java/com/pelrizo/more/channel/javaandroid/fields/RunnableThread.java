/*
 * Thread that runs the given Runnable when started; the ActionBase reference is only stored.
 */
package com.pelrizo.more.channel.javaandroid.fields;

class RunnableThread extends Thread {
	final ActionBase actionBase;
	final Runnable runnable;

	RunnableThread(ActionBase actionBase, String name, Runnable runnable) {
		super(name);
		this.actionBase = actionBase;
		this.runnable = runnable;
	}

	@Override
	public void run() {
		runnable.run();
	}
}
