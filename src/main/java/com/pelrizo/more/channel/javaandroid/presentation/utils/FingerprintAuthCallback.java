/*
 * Receives fingerprint authentication outcomes and, on success, runs a DeviceUtils crypto
 * operation on the stored bytes and key, then hands the outcome to the consumer. Errors, failed
 * attempts, an unknown mode and any exception all hand the consumer null, so null is its only
 * failure signal.
 */
package com.pelrizo.more.channel.javaandroid.presentation.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import com.pelrizo.java.util.Consumer;
import com.pelrizo.more.util.java.StringUtils;

final class FingerprintAuthCallback extends FingerprintManager.AuthenticationCallback {

    /**
     * Selects the action after success; any value other than 1 or 2 makes a success report null,
     * just like a failure.
     */
    final int authMode;

    final Context context;

    final byte[] data;

    final String key;

    final Consumer callback;

    FingerprintAuthCallback(int authMode, Context context, byte[] data, String key, Consumer callback) {
        this.authMode = authMode;
        this.context = context;
        this.data = data;
        this.key = key;
        this.callback = callback;
    }

    @Override
    public void onAuthenticationError(int errorCode, CharSequence errString) {
        super.onAuthenticationError(errorCode, errString);
        this.callback.accept(null);
    }

    @Override
    public void onAuthenticationFailed() {
        super.onAuthenticationFailed();
        // Called for each unrecognized finger, so the consumer can get null before a later success
        // on the same scan.
        this.callback.accept(null);
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
        super.onAuthenticationSucceeded(result);

        try { // mode 2 decrypts, mode 1 encrypts; the result is passed on to the callback
            if (this.authMode == 2) {
                byte[] data = DeviceUtils.decryptBytes(context, this.data, this.key);
                Object converted = StringUtils.fromBytes(data);
                // When StringUtils.fromBytes yields null, the raw decrypted bytes are passed on
                // instead.
                this.callback.accept(converted != null ? converted : data);
            } else if (this.authMode == 1) {
                this.callback.accept(DeviceUtils.encryptBytes(context, this.data, this.key));
            } else {
                this.callback.accept(null);
            }

        } catch (Exception e) {
            this.callback.accept(null);
        }
    }
}
