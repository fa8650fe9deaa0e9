/*
 * Adapts a CancelableCallback to the CancelableCallbackStub interface, passing onCancel and
 * onFinish straight to the wrapped callback with no state of its own.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.internal.CancelableCallbackStub;

final class CancelableCallbackAdapter extends CancelableCallbackStub {
    private final CancelableCallback callback;

    CancelableCallbackAdapter(CancelableCallback cancelableCallback) {
        this.callback = cancelableCallback;
    }

    @Override
    public void onCancel() {
        this.callback.onCancel();
    }

    @Override
    public void onFinish() {
        this.callback.onFinish();
    }
}
