/*
 * Handles the Ok button of the password recovery dialog. The typed text is checked first for
 * emptiness and then for email format, and only a valid address is passed to
 * SignupAction.sendPasswordReset before the dialog is dismissed.
 */
package com.brarolor.g;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

import com.brarolor.actions.SignupAction;
import com.pelrizo.more.channel.javaandroid.presentation.AbstractFlowView;
import com.pelrizo.more.util.java.StringUtils;
import com.pelrizo.more.util.java.presentation.ResourceManager;

class EmailSubmitListener implements DialogInterface.OnClickListener {
	final EditText emailField;
	final TrackedScreenForm form;

	EmailSubmitListener(TrackedScreenForm form, EditText editText) {
		this.form = form;
		this.emailField = editText;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		String email = emailField.getText().toString();
		// Each failed check shows a long toast with a localized message; blank input is reported
		// before the format check, so it never reaches isValidEmail.
		if (StringUtils.isEmpty(email)) {
			Toast.makeText(form.getContext(), ResourceManager.resolveKey("You need to fill in the email."), Toast.LENGTH_LONG).show();
		} else if (!StringUtils.isValidEmail(email)) {
			Toast.makeText(form.getContext(), ResourceManager.resolveKey("The email is not valid"), Toast.LENGTH_LONG).show();
		} else {
			// The context for the reset request comes from the kernel channel's layout, cast to
			// AbstractFlowView, not from the form itself.
			SignupAction.sendPasswordReset(((AbstractFlowView) form.getKernelChannel().getLayout()).getContext(), emailField.getText().toString());
			dialog.dismiss();
		}
	}

}
