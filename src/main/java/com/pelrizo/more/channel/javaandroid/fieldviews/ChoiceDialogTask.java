/*
 * A Runnable that opens a choice box with the given items, title, flags and cancel setting. Its
 * ChoiceClickListener records the chosen index on the host and wakes the thread waiting on lock.
 */
package com.pelrizo.more.channel.javaandroid.fieldviews;

class ChoiceDialogTask implements Runnable {
	
	final MainAndroid host;
	final android.content.Context context;
	final String[] items;
	final String title;
	final int flags;
	final boolean cancelable;
	final Object lock;
	
	ChoiceDialogTask(MainAndroid host, android.content.Context context, String[] items, String title, int flags, boolean cancelable, Object lock) {
		this.host = host;
		this.context = context;
		this.items = items;
		this.title = title;
		this.flags = flags;
		this.cancelable = cancelable;
		this.lock = lock;
	}

	@Override
	public void run() {
		MainAndroid.showChoiceBox(context, items, title, flags, cancelable, new ChoiceClickListener(this));			
	}

}
