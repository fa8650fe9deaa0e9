/*
 * Implements a clickable button field. createBody builds the Button, and onInit passes the enabled
 * flag to setEnabledState, which sets colours around applyStyle. applyStyle tints, aligns, borders
 * and decorates the view, then registers this object as its click listener. onClick drops clicks
 * that come closer together than clickIntervalMs, using the shared lastClickMillis stamp, notifies
 * "click", and then dispatches to an event handler, the create action or the action.
 */
package com.pelrizo.more.channel.javaandroid.fields;

import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.pelrizo.java.util.Consumer;
import com.pelrizo.java.util.DateTime;
import com.pelrizo.more.channel.javaandroid.DrawableIds;
import com.pelrizo.more.channel.javaandroid.fieldviews.FieldControl;
import com.pelrizo.more.channel.javaandroid.presentation.utils.ColorUtils;
import com.pelrizo.more.channel.javaandroid.presentation.utils.UiHelper;
import com.pelrizo.more.util.java.Settings;
import com.pelrizo.more.util.java.StringUtils;
import com.pelrizo.more.util.java.ValueUtils;

/**
 * Base class for action-implementing controls.<br/>
 * This class intercepts raw click events and fires actions when appropriate.<br/>
 * This class also filters excessive click events to avoid double action firings.
 */
public class ActionBase extends FieldControl implements View.OnClickListener {
	/**
	 * Starts at Long.MIN_VALUE so the first click always passes: MIN_VALUE + 1000 is still hugely
	 * negative, and no current time is below it.
	 */
	private Long lastClickMillis = Long.MIN_VALUE;
	/**
	 * Minimum interval, in milliseconds, between two consecutive click events, below which the second click is
	 * ignored.
	 */
	protected int clickIntervalMs = 1000;

	/**
	 * The fill is the given colour and the stroke colour comes from the borderColor style,
	 * transparent by default; radius and width are dp styles defaulting to 1 dp, converted to
	 * pixels.
	 */
	private Drawable createBorderDrawable(int color) {
		final int borderColor = ColorUtils.parseColor((String) getStyleOr("borderColor", "#00000000"));
		final int borderRadius = UiHelper.dpToPxInt(ValueUtils.toInt(getStyleOr("borderRadius", 1)), getContext());
		final int borderWidth = UiHelper.dpToPxInt(ValueUtils.toInt(getStyleOr("borderWidth", 1)), getContext());

		return UiHelper.createStrokedRoundDrawable(borderRadius, color, borderColor, borderWidth, getContext());
	}

	@Override
	public String getLabel() {
		return resolveKey("button");
	}

	@Override
	protected Object createContainer() {
		return new FrameLayout(getContext());
	}

	@Override
	protected Object createBody() {
		final Button button = new Button(getContext());

		// Width and height are parsed as plain integers and used directly as layout pixels, unlike
		// the dp paddings below; absent means MATCH_PARENT, and a non-numeric value throws
		// NumberFormatException.
		int wb = getProperty("width") != null ? Integer.parseInt(getProperty("width")) : ViewGroup.LayoutParams.MATCH_PARENT;
		int hb = getProperty("height") != null ? Integer.parseInt(getProperty("height")) : ViewGroup.LayoutParams.MATCH_PARENT;

		button.setText(getName());
		button.setTextSize(fontSize);
		button.setLayoutParams(new ViewGroup.LayoutParams(wb, hb));

		// Each side keeps the Button's own padding unless its padding style is set, whose dp value
		// is then converted to pixels.
		int padLeft = button.getPaddingLeft();

		if (getStyle("paddingLeft") != null) padLeft = UiHelper.dpToPxInt(ValueUtils.toInt(getStyle("paddingLeft")), getContext());

		int padRight = button.getPaddingRight();

		if (getStyle("paddingRight") != null) padRight = UiHelper.dpToPxInt(ValueUtils.toInt(getStyle("paddingRight")), getContext());

		int padTop = button.getPaddingTop();

		if (getStyle("paddingTop") != null) padTop = UiHelper.dpToPxInt(ValueUtils.toInt(getStyle("paddingTop")), getContext());

		int padBottom = button.getPaddingBottom();

		if (getStyle("paddingBottom") != null) padBottom = UiHelper.dpToPxInt(ValueUtils.toInt(getStyle("paddingBottom")), getContext());

		button.setPadding(padLeft, padTop, padRight, padBottom);

		return button;
	}

	@Override
	public void onInit() {
		super.onInit();

		// Applies the enabled or disabled look after base initialisation, which in turn runs
		// applyStyle.
		setEnabledState(getEnabled());
	}

	@SuppressWarnings("deprecation")
	protected void applyStyle() {
		View view = (View) context;
		String color = (String) getStyleOr("backgroundColor", "#999999");

		if (!StringUtils.isEmpty(color) && (view.getBackground() != null)) view.getBackground().setColorFilter(ColorUtils.parseColor(color), PorterDuff.Mode.SRC_IN);

		if (view instanceof Button) {
			Button button = (Button) view;
			button.setTextColor(textColor);
			button.setTextSize(fontSize);
			button.setSingleLine();
			button.setEllipsize(TextUtils.TruncateAt.END);

			if ("bold".equals(getStyleOr("fontWeight", ""))) button.setTypeface(null, Typeface.BOLD);

			// Alignment falls back outward: alignment, then textAlign, textAlignment, float, and
			// finally the button.textAlignment setting, defaulting to center.
			int defAlign = parseAlignment(Settings.getString("button.textAlignment", "center"));
			int alignFlag = getAlignmentAttribute("alignment", getAlignmentAttribute("textAlign", getAlignmentAttribute("textAlignment", getAlignmentAttribute("float", defAlign))));

			// A create action forces left alignment and puts the add-item drawable on the right;
			// an icon placed below with resource.location replaces it.
			if (!StringUtils.isEmpty(getCreateAction())) {
				alignFlag = parseAlignment("left");
				button.setCompoundDrawablesWithIntrinsicBounds(0, 0, DrawableIds.button_additem, 0);
			}

			button.setGravity(alignFlag | Gravity.CENTER_VERTICAL);
		}

		// Built only when all three border styles are set; it replaces the background tinted above
		// and uses the same background colour as its fill.
		if ((getStyle("borderColor") != null) && (getStyle("borderRadius") != null) && (getStyle("borderWidth") != null)) {
			view.setBackgroundDrawable(createBorderDrawable(ColorUtils.parseColor(color)));
		}

		Drawable icon = getIcon();

		// Icons are placed only when resource.location resolves; "left" puts the icon on the left
		// and any other value on the right.
		if ((icon != null) && (resolveField("resource.location", null) != null)) {
			if ("left".equals((String) resolveField("resource.location", "left"))) {
				((Button) getBodyView()).setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
			} else {
				((Button) getBodyView()).setCompoundDrawablesWithIntrinsicBounds(null, null, icon, null);
			}
		}

		view.setOnClickListener(this);
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void setEnabledState(boolean isEnforced) {
		View view = (View) context;
		view.setEnabled(isEnforced);
		view.setClickable(isEnforced);

		// Resolved before applyStyle because applyStyle reads textColor: color, then textColor,
		// else #4D4D4D.
		if (isEnforced) {

			this.textColor = getColorAttribute("color",
					getColorAttribute("textColor", ColorUtils.parseColor("#4D4D4D")));
			applyStyle();

		} else {

			// applyStyle runs first so that the disabled tint overwrites its backgroundColor tint;
			// reversed, the control would keep the enabled look. textColor keeps its previous
			// value here.
			applyStyle();

			int colorFactor = getColorAttribute("disabledColor",
					getColorAttribute("disabledTextColor", ColorUtils.parseColor("#999999")));

			// An ImageButton gets the disabled colour on its image; other views get it on the
			// background, if they have one.
			if (view instanceof ImageButton) {
				((ImageButton) view).setColorFilter(colorFactor, PorterDuff.Mode.SRC_IN);
			} else if (view.getBackground() != null) {
				view.getBackground().setColorFilter(colorFactor, PorterDuff.Mode.SRC_IN);
			}

		}
	}

	@Override
	public void onClick(final View v) {
		if (getEnabled()) {
			synchronized (lastClickMillis) {
				final long nowMillis = DateTime.now().totalMilliseconds();

				// With the 1000 ms interval, a click at 5000 stores 5000. One at 5600 is dropped
				// because 5600 < 6000, and it leaves the stamp unchanged. One at 6000 passes.
				if (nowMillis < lastClickMillis + clickIntervalMs) {
					return;
				} else lastClickMillis = nowMillis;
			}

			notifyEvent("click", null);

			// A raw event property overrides the action logic: a click listener runs on the
			// calling thread, a Consumer (given null) or a Runnable runs on a new thread named
			// Field Button, and any other type does nothing.
			if (getRawProperty("event") != null) {
				if (getRawProperty("event") instanceof View.OnClickListener) ((View.OnClickListener) getRawProperty("event")).onClick(v);
				else if (getRawProperty("event") instanceof Consumer) {
					final Consumer consumer = (Consumer) getRawProperty("event");
					new ConsumerThread(this, "Field Button", consumer).start();
				} else if (getRawProperty("event") instanceof Runnable) {
					final Runnable runnable = (Runnable) getRawProperty("event");
					new RunnableThread(this, "Field Button", runnable).start();
				}
			} else if (StringUtils.isEmpty(getAction()) && !ValueUtils.toBoolean(resolveField("broadcastAction", false))) {
				// Reached with no action and broadcastAction off: the create action fires if set,
				// else nothing happens. A non-empty action or broadcastAction true goes to
				// fireAction.
				if (!StringUtils.isEmpty(getCreateAction())) fireCreateAction();
			} else fireAction();
		}
	}
}
