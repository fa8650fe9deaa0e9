/*
 * Consumer registered as the fingerprint dialog's dismiss callback; each call cancels the
 * CancellationSignal of the authentication that dialog was shown for.
 */
package com.pelrizo.more.channel.javaandroid.fields.controls;

import android.os.CancellationSignal;

import com.pelrizo.java.util.Consumer;

class FingerprintCancelCallback implements Consumer {
    final CancellationSignal cancellationSignal;
    final FingerprintDialog dialog;

    FingerprintCancelCallback(FingerprintDialog fingerprintDialog,
                              CancellationSignal cancellationSignal) {
        this.dialog = fingerprintDialog;
        this.cancellationSignal = cancellationSignal;
    }

    @Override
    public void accept(Object argument) {
        // The accepted argument is ignored.
        this.cancellationSignal.cancel();
    }
}
