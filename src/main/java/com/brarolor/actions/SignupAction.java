/*
 * Customises the login screen into a sign-up form and sends password-reset requests. Each build
 * override takes the base screen's field description and changes only its size, colours, labels
 * and flags. sendPasswordReset posts the e-mail to the sign-up server's ResetPassword endpoint and
 * leaves the outcome to ResetPasswordResultRunnable and NetworkErrorRunnable.
 */
package com.brarolor.actions;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.brarolor.utils.WebRequest;
import com.brarolor.utils.WebRequest.HttpMethod;
import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.more.channel.javaandroid.actions.LoginScreen;
import com.pelrizo.more.util.java.Settings;
import com.pelrizo.more.util.java.presentation.ResourceManager;

public class SignupAction extends LoginScreen {

	@Override
	protected Dictionary2 buildCheckboxField() {
		Dictionary2 result = super.buildCheckboxField();
		result.put("size", "50");
		return result;
	}

	@Override
	protected Dictionary2 buildEnterButtonField() {
		Dictionary2 result = super.buildEnterButtonField();
		result.put("size", "50");
		result.put("backgroundColor", "#FF8000");
		result.put("textColor", "#FFFFFF");
		result.put("alignment", "center");
		result.put("required", false);
		return result;
	}

	@Override
	protected Dictionary2 buildUsernameField() {
		Dictionary2 result = super.buildUsernameField();
		result.put("name", ResourceManager.resolveKey("E-Mail"));
		result.put("labelStyleType", "0000001023");
		result.put("showrequired", "no");
		result.put("size", "70");
		result.put("type", "0000000085");
		result.put("textColor", "#000000");
		return result;
	}

	@Override
	protected Dictionary2 buildPasswordField() {
		Dictionary2 result = super.buildPasswordField();
		result.put("labelStyleType", "0000001023");
		result.put("showrequired", "no");
		result.put("textColor", "#000000");
		return result;
	}

	public static void sendPasswordReset(Context context, String email) {
		// The sync server setting only picks the serverCode; an empty setting matches neither
		// check, so no serverCode is sent.
		String syncServer = Settings.getString("sync.server", "");
		String signupBaseUrl = Settings.getString("signup.url",
				"http://www.signup.example");

		Bundle bundle = new Bundle();
		bundle.putString("email", email);

		// serverdev is checked first, so an address containing both markers is sent as dev.
		if (syncServer.contains("serverdev")) {
			bundle.putString("serverCode", "dev");
		} else if (syncServer.contains("servertest")) {
			bundle.putString("serverCode", "test");
		}

		// The handler is bound to the context's main looper and handed to WebRequest, which also
		// holds the two callbacks that show toasts.
		Handler handler = new Handler(context.getMainLooper());
		WebRequest webreq = new WebRequest(HttpMethod.POST, bundle, handler);
		webreq.setSuccessCallback(new ResetPasswordResultRunnable(webreq, email, context));
		webreq.setErrorCallback(new NetworkErrorRunnable(context));
		webreq.execute(new String[] { signupBaseUrl + "/ResetPassword" });
	}
}
