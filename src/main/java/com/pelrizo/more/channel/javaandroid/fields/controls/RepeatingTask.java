/*
 * Background thread that sleeps for the interval in milliseconds and then posts the task to the
 * main thread, looping until stopRunning. A new interval applies from the next sleep.
 */
package com.pelrizo.more.channel.javaandroid.fields.controls;

import com.pelrizo.more.channel.javaandroid.presentation.utils.DeviceUtils;

class RepeatingTask extends Thread {
	private Runnable task;
	private volatile int interval;
	private volatile boolean running = true;
	
	RepeatingTask(Runnable task) {
		this.task = task;
	}
	
	void stopRunning() {
		running = false;
	}
	
	void setInterval(int interval) {
		this.interval = interval;
	}
	
	@Override
	public void run() {
		super.run();
		while (running) {
			try {
				Thread.sleep(interval);
			} catch (InterruptedException e) {
				// nothing to do
			}
			// Checked again so that a stop during the sleep skips the last post.
			if (running) {
				DeviceUtils.runOnMainThread(task);
			}
		}
	}
}
