/*
 * Negative-button listener for the modal dialog that hands the click to onButtonPressed, the same
 * handler the back key uses.
 */
package com.pelrizo.more.channel.javaandroid.presentation;

import android.content.DialogInterface;

class DialogNegativeListener implements DialogInterface.OnClickListener {
    final ModalDialogFragment owner;

    DialogNegativeListener(ModalDialogFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.onButtonPressed();
    }
}
