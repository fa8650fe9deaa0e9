/*
 * View click handler for a MessageDialog that dismisses the dialog only when its keepAlive flag is
 * true, then runs the action at args[1].
 */
package com.pelrizo.more.channel.javaandroid.presentation.control;

import android.view.View;

/**
 * Handles events for button click
 * @hidden
 */
class ConditionalDismissListener implements View.OnClickListener {
    final MessageDialog dialog;
    final Object[] args;

    ConditionalDismissListener(MessageDialog dialog, Object[] args) {
        this.dialog = dialog;
        this.args = args;
    }

    @Override
    public void onClick(View v) {
        // dismiss the dialog
        if (dialog.keepAlive) {
            dialog.dismiss();
        }

        // args needs at least two entries, and args[1] must be a Runnable or null; null skips the
        // action.
        if (args[1] != null) {
            ((Runnable)args[1]).run();
        }
    }
}
