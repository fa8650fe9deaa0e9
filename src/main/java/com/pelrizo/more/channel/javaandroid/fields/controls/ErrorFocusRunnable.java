/*
 * Shows an error message on the error target button of a RadioFieldGroup, which setError posts to
 * the main thread.
 */
package com.pelrizo.more.channel.javaandroid.fields.controls;

import com.pelrizo.more.util.java.StringUtils;

class ErrorFocusRunnable implements Runnable {
	
	final RadioFieldGroup owner;
	final String message;
	
	ErrorFocusRunnable(RadioFieldGroup owner, String message) {
		this.owner = owner;
		this.message = message;
	}
	
	@Override
	public void run() {
    	
		// The button is focusable only while the message is non-empty, so requestFocus can move
		// focus there only for a real error. The same text becomes the content description for
		// screen readers.
		owner.errorTarget.setFocusable(!StringUtils.isEmpty(message));
		owner.errorTarget.setFocusableInTouchMode(!StringUtils.isEmpty(message));
		owner.errorTarget.requestFocus();
		
		owner.errorTarget.setContentDescription(message);
		owner.errorTarget.setError(message);
    }
	
}
