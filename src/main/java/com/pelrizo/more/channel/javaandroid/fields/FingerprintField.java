/*
 * Button-like field that asks for a fingerprint before it accepts a value. setValue keeps the
 * value as pending and either opens the fingerprint dialog or, the first time when autoPrompt is
 * off, only waits. A tap resubmits the pending value, and the callback stores it and fires the
 * action. onBeforeCreate reads the texts and the operation before createBody builds the dialog
 * from them.
 */
package com.pelrizo.more.channel.javaandroid.fields;

import android.os.CancellationSignal;
import android.view.Gravity;

import com.pelrizo.more.channel.javaandroid.fieldviews.FieldControl;
import com.pelrizo.more.channel.javaandroid.fieldviews.FieldView;
import com.pelrizo.more.channel.javaandroid.fields.controls.FingerprintDialog;
import com.pelrizo.more.util.java.StringUtils;
import com.pelrizo.more.util.java.ValueUtils;

public class FingerprintField extends FieldControl {
	
	private String title;
	private String errorMessage;
	private CancellationSignal cancellationSignal;
	private String operation;
	private boolean autoPrompt;
	private String message;
	/**
	 * Last value waiting for confirmation; the click listener reads it to prompt again.
	 */
	Object pendingValue;
	
	@Override
	public void detach() {
		super.detach();
		// Cancels the ongoing authentication on detach, only on devices that support it.
		if (FingerprintDialog.isSupported())
			cancellationSignal.cancel();
	}
	
	@Override
	public String getLabel() {
		return resolveKey("fingerprint");
	}

	@Override
	protected Object createBody() {
		FingerprintDialog fingerPrint = new FingerprintDialog(getContext(), operation, title, message, errorMessage);
		fingerPrint.setText(getName());
		fingerPrint.autoFit = ValueUtils.toBoolean(getStyleOr("adjustTextSize", true));
		fingerPrint.setSingleLine(!ValueUtils.toBoolean(getRawProperty("wrap")));
		fingerPrint.setClickable(getEnabled());
		fingerPrint.setEnabled(getEnabled());
        fingerPrint.setOnClickListener(new FingerprintClickListener(this));
        
		int gravity = getAlignmentAttribute("textAlign", getAlignmentAttribute("textAlignment", Gravity.LEFT));
		// Centered text also marks the containing field view as centered.
		if (gravity == Gravity.CENTER || gravity == Gravity.CENTER_HORIZONTAL)
			((FieldView) getContainer()).centered = true;
        fingerPrint.setGravity(gravity | Gravity.CENTER_VERTICAL);
        return fingerPrint;
	}
	
	@Override
	public Object getDisplayName() {
		// A display name is returned only when uiResourceCode is set; otherwise null.
		return !StringUtils.isNullOrEmpty(getProperty("uiResourceCode")) ? super.getDisplayName() : null;
	}
	
	@Override
	public boolean isVisible() {
		// The field is hidden on devices without fingerprint support, which also makes setValue do
		// nothing there.
		return FingerprintDialog.isSupported() && super.isVisible();
	}
	
	@Override
	public void onBeforeCreate() {
		if (com.pelrizo.more.channel.javaandroid.fields.controls.FingerprintDialog.isSupported())
			cancellationSignal = com.pelrizo.more.channel.javaandroid.ChannelApplication.getCancellationSignal();
		// autoPrompt defaults to true, the operation to "id", and the title, message and error
		// texts to fixed English strings.
		autoPrompt = ValueUtils.toBoolean(getRawProperty("autoPrompt"), true);
		operation = getStringPropertyOr("operation", "id");
		title = getStringPropertyOr("title", "Sign in");
		message = getStringPropertyOr("message", "Confirm fingerprint to continue");
		errorMessage = getStringPropertyOr("errorMessage", "Fingerprint not recognized. Try again");
		super.onBeforeCreate();
	}
	
	protected void setValueInternal(Object value) {
		super.setValue(value);
	}
	
	@Override
	public void setValue(Object value) {
		if (value != null && isVisible()) {
			pendingValue = value;
			// With autoPrompt off, the first value is only stored and the flag turned on, so later
			// values and taps open the prompt; each prompt takes a fresh cancellation signal when
			// supported.
			if (!autoPrompt)
				autoPrompt = true;
			else {
				if (FingerprintDialog.isSupported())
					cancellationSignal = com.pelrizo.more.channel.javaandroid.ChannelApplication.getCancellationSignal();
				((FingerprintDialog) getBodyView()).authenticate(pendingValue, new FingerprintCallback(this), cancellationSignal);
			}
		}
	}
}
