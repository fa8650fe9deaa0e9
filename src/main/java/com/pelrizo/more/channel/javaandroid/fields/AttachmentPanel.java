/*
 * Couples a TextControl to an Attachment through setText.
 */
package com.pelrizo.more.channel.javaandroid.fields;

import android.content.Context;

import com.pelrizo.more.channel.javaandroid.fields.controls.TextControl;
import com.pelrizo.more.channel.field.FormField;

/**
 * Text control that refreshes the attachment value when its text changes.
 */
class AttachmentPanel extends TextControl {
	final Attachment attachment;

	AttachmentPanel(final Attachment attachment, final Context context, FormField field) {
		super(context, field);

		this.attachment = attachment;
	}

	@Override
	public void setText(final String text) {
		super.setText(text);

		// Until attachment.filled is true, setText changes only the text and leaves the attachment
		// value as it is.
		if (attachment.filled) attachment.refreshValue();
	}
}
