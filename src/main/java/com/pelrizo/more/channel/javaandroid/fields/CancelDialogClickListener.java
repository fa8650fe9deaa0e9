/*
 * Dialog button handler that cancels the dialog. This routes the dismissal through the dialog's
 * cancel listener, the same path the back key takes.
 */
package com.pelrizo.more.channel.javaandroid.fields;

import android.content.DialogInterface;

class CancelDialogClickListener implements DialogInterface.OnClickListener {
    final PlayServicesDialogTask owner;

    CancelDialogClickListener(PlayServicesDialogTask owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
