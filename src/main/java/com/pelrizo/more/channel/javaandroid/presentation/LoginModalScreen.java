/*
 * Modal variant of the login screen that keeps ModalScreen's dialog handling. It paints the splash
 * background with equal padding on all four sides and inserts a splash logo at the top of each
 * bound section. Title storage and the retry dialog are turned off by empty overrides.
 */
package com.pelrizo.more.channel.javaandroid.presentation;

import android.view.ViewGroup;
import android.widget.ImageView;

import com.pelrizo.more.channel.javaandroid.DrawableIds;
import com.pelrizo.more.channel.javaandroid.fields.SectionField;
import com.pelrizo.more.channel.javaandroid.presentation.utils.UiHelper;
import com.pelrizo.more.channel.field.FormField;

public class LoginModalScreen extends ModalScreen {

	@Override
	public String getLabel() {
		return "loginmodal";
	}
	
	@Override
	protected void buildLayout() {
		super.buildLayout();
		
		int contentPadding = UiHelper.dpToPxInt(10, getContext());
	    backgroundResId = DrawableIds.splash_screen_background;
	    rootLayout.setBackgroundResource(backgroundResId);
	    rootLayout.setPadding(contentPadding, contentPadding, contentPadding, contentPadding);
	}
	
	/**
	 * Empty, so ModalScreen's storing of the key as the dialog title does not happen here.
	 */
	@Override
	public void storeFile(String key, byte[] bytes) {}
	
	@Override
	public void showRetryDialog() {}
	
	@Override
	public void bindField(final FormField container) {
		super.bindField(container);
		
		// A new logo view is made on every bind, unlike LoginScreen, which reuses one.
		ImageView logo = new ImageView(getContext());
	    logo.setImageResource(DrawableIds.splash_screen_logo);
	    logo.setPadding(0, UiHelper.dpToPxInt(50, getContext()), 0, UiHelper.dpToPxInt(50, getContext()));
	    ViewGroup rootView = ((SectionField) container).getContainer();
	    // Index 0 puts the logo first.
	    rootView.addView(logo, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}
}
