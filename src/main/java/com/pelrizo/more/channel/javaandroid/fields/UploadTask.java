/*
 * Runnable that sets the given dictionary as the Attachment's value on whichever thread runs it.
 */
package com.pelrizo.more.channel.javaandroid.fields;

import com.pelrizo.java.util.Dictionary2;

class UploadTask implements Runnable {
	final Attachment attachment;
	final Dictionary2 data;

	UploadTask(final Attachment attachment, final Dictionary2 d) {
		this.attachment = attachment;
		data = d;
	}

	@Override
	public void run() {
		attachment.setValue(data);
	}
}
