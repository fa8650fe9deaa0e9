/*
 * Preview control that AttachmentField builds when the camera is off; a text edit refreshes the
 * owner's value only once the owner is filled and while updating3 is clear.
 */
package com.pelrizo.more.channel.javaandroid.fields;

import android.content.Context;
import com.pelrizo.more.channel.field.FormField;
import com.pelrizo.more.channel.javaandroid.fields.controls.AttachmentControl;

/**
 * Used by {@link AttachmentField}.
 */
class AttachmentPreviewField extends AttachmentControl {

    final AttachmentField owner;

    AttachmentPreviewField(AttachmentField owner, Context context, FormField field) {

        super(context, field);

        this.owner = owner;
    }

    @Override
    protected void onTextEdited() {

        if (owner.filled && !owner.updating3) {

            owner.refreshValue();
        }
    }
}
