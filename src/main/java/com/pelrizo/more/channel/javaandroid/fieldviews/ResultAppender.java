/*
 * Appends the result and notifies the lock inside one synchronized block, so the woken thread sees
 * the appended text.
 */
package com.pelrizo.more.channel.javaandroid.fieldviews;

class ResultAppender implements com.pelrizo.java.util.Consumer {
	
	final AsyncCallTask task;
	
	ResultAppender(AsyncCallTask task) {
		this.task = task;
	}

	@Override
	public void accept(Object result) {
		synchronized (task.lock) {
			task.output.append(result);
			task.lock.notify();
		}
	}

}
