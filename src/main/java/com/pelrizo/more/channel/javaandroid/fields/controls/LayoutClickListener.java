/*
 * Click listener on the whole attachment control; a tap anywhere on it starts pickFile, like the
 * folder button.
 */
package com.pelrizo.more.channel.javaandroid.fields.controls;

import android.view.View;

class LayoutClickListener implements View.OnClickListener {

    final AttachmentControl control;

    LayoutClickListener(final AttachmentControl control) {
        this.control = control;
    }

    @Override
    public void onClick(View v) {
        control.pickFile();
    }


}
