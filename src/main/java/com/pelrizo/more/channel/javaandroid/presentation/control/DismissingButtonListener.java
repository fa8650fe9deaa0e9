/*
 * View click handler that first runs the optional Runnable at args[1] and then always dismisses
 * the MessageDialog, so the action runs while the dialog is still showing.
 */
package com.pelrizo.more.channel.javaandroid.presentation.control;

import android.view.View;

/**
 * Handles events for button click
 * @hidden
 */
class DismissingButtonListener implements View.OnClickListener {
    final MessageDialog dialog;
    final Object[] args;

    DismissingButtonListener(MessageDialog dialog, Object[] args) {
        this.dialog = dialog;
        this.args = args;
    }

    @Override
    public void onClick(View v) {
        if (args[1] != null) {
            ((Runnable)args[1]).run();
        }

        dialog.dismiss();
    }
}
