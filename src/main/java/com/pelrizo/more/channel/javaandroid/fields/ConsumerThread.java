/*
 * Thread that calls its Consumer's accept with null when started; the ActionBase reference is only
 * stored.
 */
package com.pelrizo.more.channel.javaandroid.fields;

import com.pelrizo.java.util.Consumer;

class ConsumerThread extends Thread {
	final ActionBase actionBase;
	final Consumer consumer;

	ConsumerThread(ActionBase actionBase, String name, Consumer consumer) {
		super(name);
		this.actionBase = actionBase;
		this.consumer = consumer;
	}

	@Override
	public void run() {
		consumer.accept(null);
	}
}
