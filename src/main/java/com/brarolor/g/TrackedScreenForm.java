/*
 * Login screen that reports a screen view to Google Analytics each time a field is bound and
 * restyles the root view and logo. The analytics tracker comes from the application object, which
 * must be a Brarolor. Its password recovery dialog uses a single email-type text field. Ok goes to
 * EmailSubmitListener, which validates and sends the address, and Cancel goes to
 * CancelDialogListener.
 */
package com.brarolor.g;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.brarolor.Brarolor;
import com.brarolor.resources.ColorResources;
import com.pelrizo.more.channel.field.FormField;
import com.pelrizo.more.channel.javaandroid.fieldviews.FieldControl;
import com.pelrizo.more.channel.javaandroid.fields.SectionField;
import com.pelrizo.more.channel.javaandroid.presentation.LoginScreen;
import com.pelrizo.more.channel.javaandroid.presentation.utils.UiHelper;
import com.pelrizo.more.util.java.StringUtils;
import com.pelrizo.more.util.java.presentation.ResourceManager;

public class TrackedScreenForm extends LoginScreen {

	@Override
	public void bindField(FormField field) {
		super.bindField(field);
		// Runs on every bind and requires the application to be Brarolor. The string sent is a fixed
		// prefix followed by the field name.
		Tracker tracker = ((Brarolor) getActivity().getApplication()).getTracker();
		tracker.setScreenName("Screen Tracking~"+field.getName());
		tracker.send(new HitBuilders.ScreenViewBuilder().build());

		// When the field has no backgroundColor attribute, or it is transparent, the root view
		// gets the orange color resource instead.
		if (((FieldControl) field).getColorAttribute("backgroundColor", Color.TRANSPARENT) == Color.TRANSPARENT) {
			rootView.setBackgroundColor(getContext().getResources().getColor(ColorResources.orange_EA571B_color));
		}

		// A leading ImageView in the section is treated as the logo and gets 10 dp bottom padding;
		// GuestSettingsForm removes that image after this step.
		View logo = ((SectionField) field).getContainer().getChildAt(0);
		if (logo instanceof ImageView) {
			logo.setPadding(logo.getPaddingLeft(), logo.getPaddingTop(), logo.getPaddingRight(), UiHelper.dpToPxInt(10, getContext()));
		}

	}

	@Override
	public void showRecoverPasswordDialog(String username) {

		final Context context = getContext();

		int paddingLeft = UiHelper.dpToPxInt(12, context);
		int paddingTop = UiHelper.dpToPxInt(13, context);
		int paddingBottom = UiHelper.dpToPxInt(14, context);
		final EditText editText = new EditText(context);
		editText.setHint(ResourceManager.resolveKey("username"));
		editText.setPadding(paddingLeft, paddingTop, paddingLeft, paddingBottom);
		// The field uses the email-address text variation, and a non-empty username from the
		// caller is prefilled.
		editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		if (!StringUtils.isEmpty(username))
			editText.setText(username);
		// The title is localized but the Ok and Cancel button labels are literal strings.
		new AlertDialog.Builder(context).setTitle(ResourceManager.resolveKey("Recover Password")).setView(editText).setPositiveButton("Ok", new EmailSubmitListener(this, editText)).setNegativeButton("Cancel", new CancelDialogListener(this)).show();
	}

}
