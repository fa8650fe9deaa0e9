/*
 * Lays out a field view with the control first and its label second in child order. When the
 * centered flag is set, the children are also centered both horizontally and vertically. The
 * label's layout params and a fixed label string replace those of the base view.
 */
package com.pelrizo.more.channel.javaandroid.fields.controls;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.pelrizo.more.channel.javaandroid.fieldviews.FieldControl;

/**
 * The control is added before its label, so the label follows it in child order.
 */
public class BottomControl extends BaseFieldView
{
	public BottomControl(Context context)
	{
		super(context);
	}

	public BottomControl(Context context, FieldControl ownerField)
	{
		super(context, ownerField);
	}

	@Override
	protected void layoutChildren()
	{
		addControl();
		addLabel();
		// Gravity is only set here, so when centered is false the gravity stays as the base view
		// left it.
		if (centered)
		{
			setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		}
	}

	@Override
	protected LinearLayout.LayoutParams getLabelParams()
	{
		// The label spans the full width, and its height wraps its text.
		return new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	}

	@Override
	public String getLabel()
	{
		// The same constant is returned whatever the owner field's caption is.
		return "bottom";
	}
}
