/*
 * Lays out child fields in a vertical container. After layout it detaches each child's view and
 * re-adds the visible in-flow children in order, with optional separators, while floating and
 * footer children go to the event dispatcher and hidden virtual children stay in place as gone
 * views. As a root without an explicit setPadding, it takes its padding from responsive vMargin
 * and hMargin values, or from a default computed from its children.
 */
package com.pelrizo.more.channel.javaandroid.fields;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.more.channel.javaandroid.fieldviews.FieldControl;
import com.pelrizo.more.channel.javaandroid.fields.legacy.SearchableListField;
import com.pelrizo.more.channel.javaandroid.presentation.utils.SpacingValues;
import com.pelrizo.more.channel.javaandroid.presentation.utils.UiHelper;
import com.pelrizo.more.channel.field.FormField;
import com.pelrizo.more.channel.field.ViewModel;
import com.pelrizo.more.util.java.StringUtils;
import com.pelrizo.more.util.java.ValueUtils;

public class VerticalFieldGroup extends SectionField
{

	public VerticalFieldGroup()
	{
	}
	
	/**
	 * The responsive value wins. Otherwise medium spacing applies if any child is visible, not a
	 * footer, not floating and not an always-valid view model; if none qualifies the result is 0,
	 * so a root holding only footers or floating fields gets no padding.
	 */
	private int getMarginValue(final String property)
	{
		Object value = resolveResponsiveValue(property);
		if (value == null)
		{
			for (int index = 0; index < fields.count(); index++)
			{
				FormField field = (FormField)fields.get(index);
				
				if (field.isVisible()
					&& !ValueUtils.toBoolean(field.getRawProperty("footer"))
					&& field.getRawProperty("floating") == null
					&& !(field.isAlwaysValid() && field instanceof ViewModel))
				{
					return SpacingValues.getMediumSpacing();
				}
			}

			return 0;
		}
		
		return ValueUtils.toInt(value);
	}
	
	@Override
	public String getDisplayName()
	{
		return resolveKey("0000000133");
	}
	
	/**
	 * Applies the verticalAlign style to the container once the children are laid out.
	 */
	protected void applyVerticalAlign()
	{
		// Only center and bottom change the gravity. Any other value keeps the container's gravity.
		String align = (String)getStyle("verticalAlign");
		if (!StringUtils.isNullOrEmpty(align))
		{
			if ("center".equals(align))
				((LinearLayout)getContainer()).setGravity(Gravity.CENTER_VERTICAL);
			else if ("bottom".equals(align))
				((LinearLayout)getContainer()).setGravity(Gravity.BOTTOM);
		}
	}
	
	@Override
	protected int getVerticalPadding()
	{
		if (isRoot()
			&& resolveField("setPadding", null) == null)
		{
			return getMarginValue("vMargin");
		}

		return super.getVerticalPadding();
	}
	
	@Override
	public void onLayoutDone()
	{
		super.onLayoutDone();
		
		int index = 0;
		FieldControl lastVisible = null;
		SearchableListField list = null;
		boolean showSeparator = ValueUtils.toBoolean(getRawProperty("showSeparators"), false);
		// Main container means this group is the root or sits directly in a root tab field; only
		// there does a searchable list skip its separator.
		boolean mainContainer = isRoot() || (getParentField() instanceof TabsField && getParentField().isRoot());
		
		ViewGroup viewsContainer = (ViewGroup)context;
		for (int i = 0; i < fields.count(); i++)
		{
			FieldControl fieldControl = (FieldControl)fields.get(i);

			ViewGroup subLayout = fieldControl.getContainer();

			// detach from any previous parent
			if (subLayout.getParent() != null)
				((ViewGroup)subLayout.getParent()).removeView(subLayout);

			// Hidden non-virtual children leave the layout; hidden virtual ones are added but stay
			// gone and do not advance the index.
			if (!fieldControl.isVisible())
			{
				// skip, if not is virtual
				if (!fieldControl.isVirtual()) continue;
				
				// virtual fields stay in the layout, hidden
				subLayout.setVisibility(ViewGroup.GONE);	
			}
			else if (fieldControl.getRawProperty("floating") != null)
			{
			    Object fieldValue = fieldControl.getRawProperty("floating");
			    // Only a string floating value is passed to the dispatcher; any other non-null
			    // value simply drops the child from the layout.
			    if (fieldValue instanceof String) 
			    {
			        getEventDispatcher().setValue(subLayout, (String)fieldValue);
			    }
				continue;
			}
			else if (ValueUtils.toBoolean(fieldControl.getRawProperty("footer")))
			{
				// footer fields are placed in the page footer
				getEventDispatcher().addFooter(subLayout, ValueUtils.toBoolean(fieldControl.getPropertyOr("footerSeparator", true)));
				continue;
			}
			else
			{
				// index counts visible in-flow children, so index 1 marks the first one for
				// createChildParams.
				index++;
				lastVisible = fieldControl;
			}

			// a searchable list in the main container gets no separator
			if (fieldControl instanceof SearchableListField && mainContainer)
			{
				list = (SearchableListField)fieldControl;
			}
			else if (showSeparator && index > 1 && subLayout.getVisibility() != View.GONE)
			{
				// add a line separator
				View line = new View(getContext());
				// Example: with separators on and visible children A, B and C, a line goes before
				// B and C but not before A; gone virtual children get none.
				line.setBackgroundColor(Color.parseColor("#22000000"));
				viewsContainer.addView(line, LinearLayout.LayoutParams.MATCH_PARENT, UiHelper.dpToPxInt(1, getContext()));
			}

			// add view to the parent container
			viewsContainer.addView(subLayout, createChildParams(fieldControl, (index == 1)));
		}

		// the list takes its height from the view when it is the last visible field
		if (list != null && lastVisible == list)
		{
			// Only the last searchable list seen is kept, and it gets the flag only when no later
			// visible in-flow field follows it.
			list.heightFromView = true;
		}

		applyVerticalAlign();
	}
	
	@Override
	protected int getHorizontalPadding()
	{
		if (isRoot()
			&& resolveField("setPadding", null) == null)
		{
			return getMarginValue("hMargin");
		}

		return super.getHorizontalPadding();
	}
	
	/**
	 * Children fill the width and wrap their height; always-valid children also get a bottom
	 * margin of childMargin dp, which defaults to 0.
	 */
	protected LinearLayout.LayoutParams createChildParams(FieldControl fieldControl, boolean first)
	{
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		if (fieldControl.isAlwaysValid())
		{
			layoutParams.bottomMargin = UiHelper.dpToPxInt(ValueUtils.toInt(resolveField("childMargin", 0)),
					context2);
		}

		return layoutParams;
	}
	
	@Override
	public void onDataChange(String listenerId, Dictionary2 params)
	{
		super.onDataChange(listenerId, params);

		if (notifyIfMatch("value", params, listenerId))
		{
			setValue(params.get("value"));
		}
	}
}
