/*
 * Dialog button handler that copies the text typed into a LimitedEditText into the notes field of
 * its AnnotatedValueField.
 */
package com.pelrizo.more.channel.javaandroid.fields;

import android.content.DialogInterface;

import com.pelrizo.more.channel.javaandroid.fields.controls.LimitedEditText;

class DialogTextListener implements DialogInterface.OnClickListener {
	final AnnotatedValueField owner;
	final LimitedEditText input;
	
	DialogTextListener(AnnotatedValueField owner, LimitedEditText input) {
		this.owner = owner;
		this.input = input;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The which argument is ignored, so any dialog button wired to this listener stores the
		// text.
		owner.notes = input.getText().toString();				
	}
	
}
