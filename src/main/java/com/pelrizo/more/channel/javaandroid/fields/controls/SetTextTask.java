/*
 * Runnable that CameraImageField.setText posts from a non-UI thread; it applies the text through
 * setTextInternal, which does not post again.
 */
package com.pelrizo.more.channel.javaandroid.fields.controls;

class SetTextTask implements Runnable {

    final CameraImageField owner;
    final String text;

    SetTextTask(CameraImageField owner, String text) {
        this.owner = owner;
        this.text = text;
    }

    @Override
    public void run() {
        owner.setTextInternal(text);
    }
}
