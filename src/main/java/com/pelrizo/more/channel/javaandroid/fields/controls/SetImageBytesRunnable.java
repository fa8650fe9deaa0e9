package com.pelrizo.more.channel.javaandroid.fields.controls;

/**
 * Runs on the UI thread after AttachmentControl.setImage(byte[]). It shows the bytes in the
 * preview, or clears the preview with a null path when the bytes are null.
 */
class SetImageBytesRunnable implements Runnable {

    final AttachmentControl control;
    final byte[] bytes;

    SetImageBytesRunnable(final AttachmentControl control, final byte[] bytes) {
        this.control = control;
        this.bytes = bytes;
    }

    @Override
    public void run() {

        if (bytes != null) control.preview.setImage(bytes);
        else control.preview.setImagePath(null);

    }
}
