/*
 * Camera control returned by AttachmentField.createCameraField; a text edit calls the owner's
 * refreshValue only when filled is set and updating3 is not.
 */
package com.pelrizo.more.channel.javaandroid.fields;

import android.content.Context;
import com.pelrizo.more.channel.field.FormField;
import com.pelrizo.more.channel.javaandroid.fields.controls.CameraImageField;

class CameraAttachmentField extends CameraImageField {

    final AttachmentField owner;

    CameraAttachmentField(AttachmentField owner, Context context, FormField field) {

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
