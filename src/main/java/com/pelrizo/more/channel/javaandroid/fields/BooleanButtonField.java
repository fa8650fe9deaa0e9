/*
 * Implements a toggle button holding a boolean value. createBody calls init to resolve the active
 * and inactive colours, then builds a Button painted with the inactive border drawable. Each click
 * reads the current value, repaints with the colour of the new state and stores the negation.
 */
package com.pelrizo.more.channel.javaandroid.fields;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.pelrizo.more.channel.javaandroid.ColorIds;
import com.pelrizo.more.channel.javaandroid.fieldviews.FieldControl;
import com.pelrizo.more.channel.javaandroid.presentation.utils.ColorUtils;
import com.pelrizo.more.channel.javaandroid.presentation.utils.UiHelper;
import com.pelrizo.more.util.java.ValueUtils;

public class BooleanButtonField extends FieldControl implements View.OnClickListener {
	private int activeColor;
	private int inactiveColor;

	private Drawable createBorderDrawable(int color) {
		final int borderColor = ColorUtils.parseColor((String) getStyleOr("borderColor", "#00000000"));
		final int borderRadius = UiHelper.dpToPxInt(ValueUtils.toInt(getStyleOr("borderRadius", 1)), getContext());
		final int borderWidth = UiHelper.dpToPxInt(ValueUtils.toInt(getStyleOr("borderWidth", 1)), getContext());

		return UiHelper.createStrokedRoundDrawable(borderRadius, color, borderColor, borderWidth, getContext());
	}

	/**
	 * activeColor comes from the activeColor property, or else from the app's splash-screen start
	 * colour resource; inactiveColor defaults to #999999.
	 */
	private void init() {
		activeColor = getProperty("activeColor") != null ? ColorUtils.parseColor(getProperty("activeColor")) : ContextCompat.getColor(getContext(), ColorIds.splash_screen_background_start);
		inactiveColor = ColorUtils.parseColor(getStringPropertyOr("inactiveColor", "#999999"));
	}

	@Override
	public String getLabel() {
		return resolveKey("booleanButton");
	}

	@Override
	protected Object createContainer() {
		return new FrameLayout(getContext());
	}

	@Override
	protected Object createBody() {
		init();

		Button button = new Button(getContext());
		button.setTextSize(fontSize);
		button.setTextColor(textColor);
		button.setOnClickListener(this);

		Drawable icon = getIcon();

		// With an icon, the button shows only the icon, centred on top with 25 dp of top padding;
		// without one it shows the field name.
		if (icon != null) {
			button.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
			button.setGravity(Gravity.CENTER);
			button.setPadding(0, UiHelper.dpToPxInt(25, getContext()), 0, 0);
		} else button.setText(getName());

		// The transparent colour is replaced at once by the border drawable, so the body starts in
		// the inactive colour whatever the value is.
		button.setBackgroundColor(Color.TRANSPARENT);
		button.setBackgroundDrawable(createBorderDrawable(inactiveColor));

		return button;
	}

	@Override
	public void onInit() {
		super.onInit();

		Button button = (Button) context;

		if ("bold".equals(getStyleOr("fontWeight", ""))) {
			button.setTypeface(null, Typeface.BOLD);
		}
	}

	@SuppressWarnings("boxing")
	@Override
	public void onClick(View v) {
		final boolean val = ValueUtils.toBoolean(getValue());

		// The colour follows the new state: a false value paints activeColor and then stores true,
		// and a true value paints inactiveColor and stores false.
		if (val) ((Button) getBodyView()).setBackgroundDrawable(createBorderDrawable(inactiveColor));
		else ((Button) getBodyView()).setBackgroundDrawable(createBorderDrawable(activeColor));

		setValue(!val);
	}

	@Override
	public void setLabelStyle(int style) {
		// Ignores the requested style and always passes 5.
		super.setLabelStyle(5);
	}

}
