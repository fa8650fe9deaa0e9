/*
 * Click listener that forwards every click on its view to the owning AttachmentField's
 * openAttachment().
 */
package com.pelrizo.more.channel.javaandroid.fields;

import android.view.View;

/**
 * Used by the {@link AttachmentField}.
 */
class AttachmentClickListener implements View.OnClickListener {

    final AttachmentField owner;

    AttachmentClickListener(AttachmentField owner) {

        this.owner = owner;
    }

    @Override
    public void onClick(View v) {

        owner.openAttachment();
    }
}
