/*
 * Opens the held Attachment through openAttachment each time the view it listens to is clicked.
 */
package com.pelrizo.more.channel.javaandroid.fields;

import android.view.View;

class AttachmentClickListener2 implements View.OnClickListener {
	final Attachment attachment;

	AttachmentClickListener2(final Attachment attachment) {
		this.attachment = attachment;
	}

	@Override
	public void onClick(final View v) {
		attachment.openAttachment();
	}
}
