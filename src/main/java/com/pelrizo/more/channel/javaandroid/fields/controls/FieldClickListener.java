/*
 * Passes clicks of a ClickableField to its consumer. When an error is set, it also requests focus
 * once per error so the field can show it.
 */
package com.pelrizo.more.channel.javaandroid.fields.controls;

import android.view.View;

class FieldClickListener implements View.OnClickListener {
	
	final ClickableField field;
	
	FieldClickListener(ClickableField view) {
		this.field = view;
	}
	
	@Override
	public void onClick(View v) {
		// A disabled field skips the consumer but still takes part in the error focus step below.
		if(field.isEnabled()) field.listener.accept((Object) v);
        if(field.getError() != null && !field.focusRequested) {
            field.requestFocus();
            field.focusRequested = true;
        }
    }
    
}
