/*
 * Rebuilds its body in onLayoutDone as a vertical LinearLayout of horizontal rows, one row per
 * posY index. Each visible child's container is detached from any earlier parent and added to its
 * row with weight sizeX, so a row divides its width by those weights. create must run before
 * onLayoutDone so that childMargin holds pixels. readMaxChildsPerRow is the hook that subclasses
 * override to force children onto new rows.
 */
package com.pelrizo.more.channel.javaandroid.fields;

import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.pelrizo.more.channel.javaandroid.fieldviews.FieldControl;
import com.pelrizo.more.channel.javaandroid.presentation.utils.UiHelper;
import com.pelrizo.more.util.java.ValueUtils;

/**
 * Container that places its visible children in rows: posY picks the row, posX the column and
 * sizeX the child's share of the row width.
 */
public class RowsLayout extends VerticalFieldGroup
{
	/**
	 * Space in pixels left on each side of a child, from the childMargin property in dp.
	 */
	protected int childMargin;

	/**
	 * Whether the "wrap" property may shrink rows to their content; subclasses can turn it off.
	 */
	protected boolean wrapEnabled = true;

	@Override
	public String getLabel()
	{
		return resolveKey("0000000138");
	}

	@Override
	public void create()
	{
		super.create();
		// The margin is converted from dp once, here. A missing property gives 0, so children sit
		// edge to edge.
		childMargin = UiHelper.dpToPxInt(ValueUtils.toInt(resolveField("childMargin", 0)), getContext());
	}

	/**
	 * The most children a row takes; a field at or past this column starts a new row. 0 means no
	 * limit.
	 */
	protected int readMaxChildsPerRow()
	{
		return ValueUtils.toInt(resolveResponsiveValue("maxChildsPerRow"), 0);
	}

	@Override
	public void onLayoutDone()
	{
		LinearLayout rows = (LinearLayout)getBodyView();
		rows.setOrientation(LinearLayout.VERTICAL);
		// Starting from an empty body means each layout pass builds the rows anew instead of
		// adding to the old ones.
		rows.removeAllViews();

		int maxChildsInRow = readMaxChildsPerRow();
		boolean wrap = wrapEnabled && ValueUtils.toBoolean(getRawProperty("wrap"));
		if (wrap)
			rows.setGravity(Gravity.CENTER_HORIZONTAL);

		for (int i = 0; i < fields.count(); i++)
		{
			FieldControl field = (FieldControl)fields.get(i);
			ViewGroup container = field.getContainer();

			// A view can have only one parent, so it is detached first. Hidden fields are detached
			// too, which drops them from the layout.
			if (container.getParent() != null)
				((ViewGroup)container.getParent()).removeView(container);

			if (!field.isVisible())
				continue;

			int posX = ValueUtils.toInt(field.getProperty("posX"));
			int posY = ValueUtils.toInt(field.getProperty("posY"));
			// a weight of 0 with width 0 would hide the child
			int sizeX = Math.max(1, ValueUtils.toInt(field.getProperty("sizeX")));

			// An overflowing field goes to a fresh row at the bottom. With a limit of 2, a field
			// at posX 3 gets a new row of its own at column 0.
			if (maxChildsInRow > 0 && posX >= maxChildsInRow)
			{
				posX = 0;
				posY = rows.getChildCount();
			}

			// Creates empty rows up to posY, so a field at posY 2 in an empty body makes rows 0, 1
			// and 2.
			while (posY >= rows.getChildCount())
			{
				LinearLayout row = new LinearLayout(getContext());
				row.setOrientation(LinearLayout.HORIZONTAL);
				row.setGravity(Gravity.CENTER_VERTICAL);
				rows.addView(row, wrap ? ViewGroup.LayoutParams.WRAP_CONTENT : ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
			}

			LinearLayout row = (LinearLayout)rows.getChildAt(posY);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, sizeX);
			params.setMargins(childMargin, 0, childMargin, 0);
			// posX is capped at the row's current child count, so it orders children by insertion
			// and leaves no gaps.
			row.addView(container, Math.min(posX, row.getChildCount()), params);
		}

		applyVerticalAlign();
	}
}
