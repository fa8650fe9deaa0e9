package com.pelrizo.more.channel.javaandroid.fields.controls;

import android.view.View;

/**
 * Click listener that starts the file pick flow through pickFile on whichever FieldControl
 * subclass it holds.
 */
class PickButtonListener implements View.OnClickListener {

    final FieldControl control;

    PickButtonListener(final FieldControl control) {
        this.control = control;
    }

    @Override
    public void onClick(View v) {
        control.pickFile();
    }
}
