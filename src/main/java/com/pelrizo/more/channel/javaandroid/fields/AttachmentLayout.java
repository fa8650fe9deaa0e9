/*
 * Container layout that forwards the configuration to its Attachment, on attaching to a window and
 * on each later change, but only while the attachment has a page.
 */
package com.pelrizo.more.channel.javaandroid.fields;

import android.content.Context;
import android.content.res.Configuration;
import android.widget.FrameLayout;

class AttachmentLayout extends FrameLayout {
	final Attachment attachment;

	AttachmentLayout(final Attachment attachmentComponent, final Context context) {
		super(context);

		attachment = attachmentComponent;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();

		// Pushes the current configuration on attach, so the attachment adapts even if no change
		// follows.
		if (attachment.getPage() != null) attachment.onConfigurationChanged(getResources().getConfiguration());
	}

	@Override
	protected void onConfigurationChanged(final Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		if (attachment.getPage() != null) attachment.onConfigurationChanged(newConfig);
	}
}
