/*
 * Hands a LookupTask's loaded result to that task's callback; it is posted through the slideshow
 * field's postLater.
 */
package com.pelrizo.more.channel.javaandroid.fields;

class LookupResultTask implements Runnable {
	final LookupTask owner;
	final Object result;

	LookupResultTask(LookupTask owner, Object result) {
		this.owner= owner;
		this.result= result;
	}

	@Override
	public void run() {
		this.owner.callback.accept(this.result);
	}
}
