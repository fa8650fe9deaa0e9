/*
 * Dialog button handler that cancels the dialog the click came from; cancel() rather than
 * dismiss() also fires the dialog's cancel listener, if one is set.
 */
package com.pelrizo.more.channel.javaandroid.presentation.control;

import android.content.DialogInterface;

/**
 * Cancels the current dialog
 * @hidden
 */
class CancelDialogListener implements DialogInterface.OnClickListener {
    final DebugPreferencesActivity activity;

    CancelDialogListener(DebugPreferencesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
