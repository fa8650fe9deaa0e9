/*
 * Runs a slideshow item lookup: it loads attachment data for a string value through the owner's
 * page, then posts a LookupResultTask, so the callback receives the result through the owner's
 * postLater.
 */
package com.pelrizo.more.channel.javaandroid.fields;

import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.more.channel.field.FormField;

class LookupTask implements Runnable {
	final SlideshowField owner;
	final FormField field;
	final Object value;
	final com.pelrizo.java.util.Consumer callback;

	LookupTask(SlideshowField owner, FormField field, Object value, com.pelrizo.java.util.Consumer callback) {
		this.owner= owner;
		this.field= field;
		this.value= value;
		this.callback= callback;
	}

	@Override
	public void run() {
		// value is cast to String, and SlideshowField.bindItem only schedules this task for String
		// values.
		Dictionary2 additionalData= this.owner.getPage().loadAttachment(field, (String) value, true);
		this.owner.postLater(new LookupResultTask(this, additionalData));
	}
}
