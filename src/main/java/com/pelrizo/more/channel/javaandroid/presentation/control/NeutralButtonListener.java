/*
 * Neutral dialog button handler that runs the Runnable stored at args[1]; args[1] must be
 * non-null, because nothing checks it before the cast and run.
 */
package com.pelrizo.more.channel.javaandroid.presentation.control;

import android.content.DialogInterface;

/**
 * Handles events for button click
 * @hidden
 */
class NeutralButtonListener implements DialogInterface.OnClickListener {
    final MessageDialog dialog;
    final Object[] args;

    NeutralButtonListener(MessageDialog dialog, Object[] args) {
        this.dialog = dialog;
        this.args = args;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        ((Runnable)args[1]).run();
    }
}
