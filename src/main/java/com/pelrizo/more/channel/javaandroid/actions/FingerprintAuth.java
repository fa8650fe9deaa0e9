/*
 * Asks for a fingerprint through FingerprintDialog and blocks the calling thread until one of two
 * callbacks sets the shared done flag. The result callback also fills authenticated and
 * returnValue. When authentication fails, is cancelled or interrupted, or the device lacks
 * support, back() is called before the parent's saveAndReturn runs.
 */
package com.pelrizo.more.channel.javaandroid.actions;

import android.os.CancellationSignal;

import com.pelrizo.more.channel.field.FlowForm;
import com.pelrizo.more.channel.javaandroid.ChannelApplication;
import com.pelrizo.more.channel.javaandroid.fields.controls.FingerprintDialog;
import com.pelrizo.more.channel.javaandroid.fieldviews.MainAndroid;
import com.pelrizo.more.channel.javaandroid.presentation.control.MOREActivity;

public class FingerprintAuth extends FlowForm {
	boolean authenticated;
	boolean done;
	private CancellationSignal cancellationSignal;

	@Override
	public String getLabel() {
		return this.setFlowName("fingerprint");
	}

	@Override
	public boolean saveAndReturn() {
		// operation defaults to "id"; value is passed raw to authenticate.
		final String operation = this.getValue("operation", "id");
		final Object item = this.getRawValue("value");

		if (FingerprintDialog.isSupported()) {
			MOREActivity p = ((MainAndroid) this.getContext()
					.getChannel()).getActivity();

			this.cancellationSignal = ChannelApplication
					.getCancellationSignal();
			String title = this.getValue("title", "Sign in");
			String message = this.getValue("message",
					"Confirm fingerprint to continue");
			String wrongMessage = this.getValue("errorMessage",
					"Fingerprint not recognized. Try again");

			FingerprintCancelCallback cancelCallback = new FingerprintCancelCallback(
					this);
			FingerprintResultCallback okCallback = new FingerprintResultCallback(
					this);
			FingerprintDialog dlg = new FingerprintDialog(p, operation, title,
					message, wrongMessage);
			dlg.authenticate(item, okCallback, cancelCallback, cancelCallback,
					this.cancellationSignal);
			try {
				// Polls every 100 ms. An interrupt counts as failure, and the finally block
				// cancels the signal and dismisses the dialog on every exit.
				while (!this.done) {
					Thread.sleep(100);
				}
			} catch (InterruptedException e) {
				this.authenticated = false;
			} finally {
				this.cancellationSignal.cancel();
				dlg.dismiss();
			}
		}

		// authenticated starts false, so unsupported devices also take this branch.
		if (!this.authenticated) {
			this.back();
		}

		return super.saveAndReturn();
	}

	@Override
	public boolean hasFormCode() {
		return false;
	}

	@Override
	public boolean closeForm() {
		// Cancels a pending scan when the form closes.
		if (FingerprintDialog.isSupported() && this.cancellationSignal != null)
			this.cancellationSignal.cancel();
		return super.closeForm();
	}
}
