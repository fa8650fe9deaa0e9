/*
 * A labeled field variant that adds the control first and the label after it, centering both when
 * centered is set.
 */
package com.pelrizo.more.channel.javaandroid.fields.controls;

import android.content.Context;
import android.view.Gravity;

import com.pelrizo.more.channel.javaandroid.fieldviews.FieldControl;

public class HorizontalRightControl extends HorizontalLabeledField {

	public HorizontalRightControl(Context context) {
		super(context);
	}

	public HorizontalRightControl(Context context, FieldControl owningField) {
		super(context, owningField);
	}

	@Override
	public String getLabel() {
		return "horizontalRight";
	}

	@Override
	protected void layoutChildren() {

		if (this.centered) {
			setGravity(Gravity.CENTER);
		}

		// Children are appended in call order, so swapping these two calls swaps the control and
		// label positions.
		addControl();

		addLabel();
	}

}
