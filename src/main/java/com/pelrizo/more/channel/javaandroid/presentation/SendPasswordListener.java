/*
 * OK-button handler of the recover password dialog. It reads the username and email inputs and
 * rejects the request with a toast when either is empty. Otherwise it passes both to the
 * recoverPassword call of the actions-package LoginScreen.
 */
package com.pelrizo.more.channel.javaandroid.presentation;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

import com.pelrizo.more.util.java.StringUtils;
import com.pelrizo.more.util.java.presentation.ResourceManager;

class SendPasswordListener implements DialogInterface.OnClickListener {

	final LoginScreen loginScreen;
	final EditText usernameInput;
	final EditText emailInput;
	
	SendPasswordListener(LoginScreen loginScreen, EditText usernameInput, EditText emailInput) {
		this.loginScreen = loginScreen;
		this.usernameInput = usernameInput;
		this.emailInput = emailInput;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		
		// Both inputs must be non-empty; this failure branch does not call dismiss.
		if (StringUtils.isEmpty(usernameInput.getText().toString()) ||
				StringUtils.isEmpty(emailInput.getText().toString())) {
			
			Toast.makeText(loginScreen.getContext(), ResourceManager.resolveKey("Invalid value"), Toast.LENGTH_LONG).show();
		} else {
		
			// Besides the two inputs, the request carries the channel config and the sink's
			// language; the dialog is then dismissed and a check-your-mailbox toast is shown.
			com.pelrizo.more.channel.javaandroid.actions.LoginScreen.recoverPassword(loginScreen.getKernelChannel().getChannelConfig(), usernameInput.getText().toString(), 
					emailInput.getText().toString(), loginScreen.getKernelChannel().getSink().getLanguage());
			dialog.dismiss();
			Toast.makeText(loginScreen.getContext(), ResourceManager.resolveKey("Please check your mailbox for the new password"), Toast.LENGTH_LONG).show();
		}
	}
}
