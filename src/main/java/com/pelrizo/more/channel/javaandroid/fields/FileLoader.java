/*
 * Runnable that passes the string form of its value to the Attachment's startUpload; a null value
 * throws NullPointerException.
 */
package com.pelrizo.more.channel.javaandroid.fields;

class FileLoader implements Runnable {
	final Attachment attachment;
	final Object value;

	FileLoader(final Attachment attachment, final Object value) {
		this.attachment = attachment;
		this.value = value;
	}

	@SuppressWarnings("synthetic-access")
	@Override
	public void run() {
		attachment.startUpload(value.toString());
	}
}
