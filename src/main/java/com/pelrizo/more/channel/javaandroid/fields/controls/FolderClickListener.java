/*
 * Click listener for the attachment's folder button; it starts the same permission-then-picker
 * flow as clicking the control itself.
 */
package com.pelrizo.more.channel.javaandroid.fields.controls;

import android.view.View;

class FolderClickListener implements View.OnClickListener {

    final AttachmentControl control;

    FolderClickListener(final AttachmentControl control) {
        this.control = control;
    }

    @Override
    public void onClick(View v) {
        control.pickFile();
    }


}
