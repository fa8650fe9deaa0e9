/*
 * View click handler that runs the Runnable at args[1] without dismissing the MessageDialog;
 * args[1] must be non-null, since no check guards the call.
 */
package com.pelrizo.more.channel.javaandroid.presentation.control;

import android.view.View;

/**
 * Runs a <tt>Runnable</tt> when view is clicked
 * @hidden
 */
class RunnableViewListener implements View.OnClickListener {
    final MessageDialog dialog;
    final Object[] args;

    RunnableViewListener(MessageDialog dialog, Object[] args) {
        this.dialog = dialog;
        this.args = args;
    }

    @Override
    public void onClick(View view) {
        ((Runnable)args[1]).run();
    }
}
