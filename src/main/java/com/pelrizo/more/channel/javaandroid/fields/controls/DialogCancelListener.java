/*
 * Dialog button listener bound to a field control; its click handler does nothing, so the dialog's
 * own handling is all that happens.
 */
package com.pelrizo.more.channel.javaandroid.fields.controls;

import android.content.DialogInterface;

class DialogCancelListener implements DialogInterface.OnClickListener {

    final FieldControl control;

    DialogCancelListener(final FieldControl control) {
        this.control = control;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
