/*
 * Consumer for a fingerprint dialog's result. A non-null result goes to the wrapped callback and
 * dismisses the dialog. A null result only reveals the message view.
 */
package com.pelrizo.more.channel.javaandroid.fields.controls;

import android.view.View;
import android.widget.TextView;

import com.pelrizo.java.util.Consumer;

class DialogResultCallback implements Consumer {
    final FingerprintDialog dialogState;

    final Consumer callback;

    final TextView messageView;

    DialogResultCallback(final FingerprintDialog pDialog,
                         final Consumer pCallback,
                         final TextView pTextMessage) {
        dialogState = pDialog;
        callback = pCallback;
        messageView = pTextMessage;
    }

    @Override
    public void accept(Object pin) {
        boolean goodResult = pin != null;
        if (goodResult) {
            // For the operation "id" the callback gets Boolean true instead of the result itself.
            // Any other operation, including a null one, gets the result object.
            if (!"id".equals(dialogState.operation))
                callback.accept(pin);
            else {
                callback.accept(goodResult);
            }
            // Dismissal happens only on success, so after a null result the dialog stays open with
            // the message shown.
            dialogState.dialog.dismiss();
        }
        else
            messageView.setVisibility(View.VISIBLE);
    }
}
