/*
 * Action behind the fingerprint dialog's Cancel button; runs the caller's cancel callback when one
 * was given and otherwise does nothing.
 */
package com.pelrizo.more.channel.javaandroid.fields.controls;

class FingerprintCancelRunnable implements Runnable {
    final Runnable callback;
    final FingerprintDialog fingerprintDialog;

    FingerprintCancelRunnable(FingerprintDialog fingerprintDialog,
                              Runnable callback) {
        this.fingerprintDialog = fingerprintDialog;
        this.callback = callback;
    }

    @Override
    public void run() {
        if (this.callback != null) {
            this.callback.run();
        }
    }
}
