/*
 * Runnable that AttachmentField.setValue passes to runOnIdle; it starts an upload with the
 * toString() of the value it was given.
 */
package com.pelrizo.more.channel.javaandroid.fields;

/**
 * Used by {@link AttachmentField}.
 */
class ValueUpdater implements Runnable {

    final AttachmentField owner;
    final Object value;

    ValueUpdater(AttachmentField owner, Object value) {

        this.owner = owner;
        this.value = value;
    }

    @Override
    public void run() {

        owner.startUpload(value.toString());
    }
}
