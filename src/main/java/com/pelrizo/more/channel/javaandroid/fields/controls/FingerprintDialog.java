/*
 * Shows a non-cancelable fingerprint prompt and starts device authentication for one of three
 * operations: "id", "encrypt" with an object, or "decrypt" with encrypted bytes. authenticate
 * checks that the identifier fits the operation and otherwise runs the fallback.
 * startAuthentication builds the prompt, shows it through MessageDialog and passes the result
 * handling to DialogResultCallback along with the hidden failure text. The Cancel button runs the
 * caller's cancel callback, and the dismiss callback cancels the CancellationSignal. The class's
 * own view content is never set here; it supplies the Context for the dialog and its views.
 */
package com.pelrizo.more.channel.javaandroid.fields.controls;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.CancellationSignal;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrizo.java.util.Consumer;
import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.java.util.Hashtable;
import com.pelrizo.more.channel.javaandroid.DrawableIds;
import com.pelrizo.more.channel.javaandroid.presentation.control.MessageDialog;
import com.pelrizo.more.channel.javaandroid.presentation.utils.DeviceUtils;
import com.pelrizo.more.channel.javaandroid.presentation.utils.UiHelper;
import com.pelrizo.more.util.java.presentation.ResourceManager;

public class FingerprintDialog extends AutoFitTextView {
    /**
     * The prompt most recently shown; a new authentication dismisses it before building another.
     */
    MessageDialog dialog;
    String operation;
    private String title;
    private String message;
    private String failureMessage;

    public static boolean isSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    public FingerprintDialog(Context context, String operation) {
        // Uses fixed keys for the title, message and failure text, which the other constructor
        // resolves through ResourceManager.
        this(context, operation, "Sign in", "Confirm fingerprint to continue", "Fingerprint not recognized. Try again");
    }

    public FingerprintDialog(Context context, String operation, String titleKey, String messageKey, String failureMessageKey) {
        super(context);
        this.operation = operation;
        this.title = ResourceManager.resolveKey(titleKey);
        this.message = ResourceManager.resolveKey(messageKey);
        this.failureMessage = ResourceManager.resolveKey(failureMessageKey);
    }

    public void authenticate(Object anIdentifier, Consumer callback, CancellationSignal cancellationSignal) {
        // Skips the identifier check of the five-argument overload and passes no fallback or
        // cancel callback, so any identifier goes straight to authentication.
        startAuthentication(anIdentifier, callback, null, null, cancellationSignal);
    }

    public void authenticate(Object anIdentifier, Consumer callback, Runnable fallback, Runnable cancelCallback, CancellationSignal cancellationSignal) {
        boolean shouldAuthenticate;
        // "encrypt" needs an identifier, "decrypt" needs the encrypted bytes
        if ("id".equals(this.operation)) {
            shouldAuthenticate = true;
        } else if (anIdentifier == null || !("encrypt".equals(this.operation) || ("decrypt".equals(this.operation) && (anIdentifier instanceof byte[])))) {
            shouldAuthenticate = false;
        } else {
            shouldAuthenticate = true;
        }
        // For example, "decrypt" with a String, a null identifier with any operation other than
        // "id", or an unknown operation all run the fallback and show no prompt; "id" proceeds
        // even with a null identifier.
        if (shouldAuthenticate) {
            startAuthentication(anIdentifier, callback, fallback, cancelCallback, cancellationSignal);
        } else if (fallback != null) {
            fallback.run();
        }
    }

    protected void startAuthentication(Object anIdentifier, Consumer callback, Runnable fallback, Runnable cancelCallback, CancellationSignal cancellationSignal) {
        // Dismissing first means the dialog field only ever refers to the prompt built below.
        if (this.dialog != null) {
            this.dialog.dismiss();
        }
        int indent = UiHelper.dpToPxInt(25.0f, getContext());
        int padding = UiHelper.dpToPxInt(16.0f, getContext());
        TextView messageView = new TextView(getContext());
        messageView.setText(this.message);
        messageView.setTextColor(Color.GRAY);
        messageView.setTextSize(16.0f);
        TextView failureMessage = new TextView(getContext());
        failureMessage.setText(this.failureMessage);
        failureMessage.setTextColor(Color.RED);
        // The failure text starts hidden and is handed to DialogResultCallback.
        failureMessage.setVisibility(View.GONE);
        ImageView image = new ImageView(getContext());
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        image.setImageResource(DrawableIds.ic_fp_40px);
        TextView sensorText = new TextView(getContext());
        sensorText.setPadding(padding, 0, 0, 0);
        sensorText.setText(ResourceManager.resolveKey("Touch sensor"));
        sensorText.setTextColor(Color.LTGRAY);
        LinearLayout sensorLayout = new LinearLayout(getContext());
        sensorLayout.setOrientation(LinearLayout.HORIZONTAL);
        sensorLayout.setGravity(Gravity.CENTER_VERTICAL);
        sensorLayout.setPadding(0, padding, 0, padding);
        sensorLayout.addView(image);
        sensorLayout.addView(sensorText);
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(indent, 0, indent, 0);
        layout.addView(messageView);
        layout.addView(sensorLayout);
        layout.addView(failureMessage);
        // The dictionary carries the dialog title under "title", and under -1 the Cancel label
        // paired with the runnable that calls cancelCallback.
        Dictionary2 buttons = new Hashtable();
        buttons.put("title", this.title);
        buttons.put(Integer.valueOf(-1), new Object[]{ResourceManager.resolveKey("Cancel"), new FingerprintCancelRunnable(this, cancelCallback)});
        this.dialog = MessageDialog.showNonCancelable(getContext(), layout, buttons, "fingerprint");
        // FingerprintCancelCallback cancels this call's cancellationSignal whenever the dialog
        // invokes it.
        this.dialog.setDismissCallback(new FingerprintCancelCallback(this, cancellationSignal), null);
        this.dialog.setCancelable(false);
        // success stays false for any operation other than the three handled below, which leads to
        // the fallback.
        boolean success = false;
        DialogResultCallback myCallback = new DialogResultCallback(this, callback, failureMessage);
        if ("decrypt".equals(this.operation)) {
            success = DeviceUtils.authenticateBytes(getContext(), (byte[]) anIdentifier, cancellationSignal, myCallback);
        } else if ("encrypt".equals(this.operation)) {
            success = DeviceUtils.authenticateObject(getContext(), anIdentifier, cancellationSignal, myCallback);
        } else if ("id".equals(this.operation)) {
            // The "id" operation authenticates the fixed string "dummy", so anIdentifier is not
            // used on this path.
            success = DeviceUtils.authenticateObject(getContext(), "dummy", cancellationSignal, myCallback);
        }
        // A false result from DeviceUtils, or an unhandled operation, runs the fallback when one
        // was given.
        if (!success && fallback != null) {
            fallback.run();
        }
    }

    public void dismiss() {
        // dialog is not set to null afterward, so a repeated call dismisses the same prompt again.
        if (this.dialog != null) {
            this.dialog.dismiss();
        }
    }
}
