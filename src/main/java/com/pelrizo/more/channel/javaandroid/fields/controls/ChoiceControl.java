/*
 * Builds a vertical list of choice options one addOption call at a time. Radio buttons and check
 * boxes go into one shared selection group, created with the first such option. Each spinner is
 * added as a separate child. The selection getters and setSelectedItem only look at that group, so
 * spinners never take part in them.
 */
package com.pelrizo.more.channel.javaandroid.fields.controls;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.more.util.java.ValueUtils;

import java.util.ArrayList;

/**
 * A list of selectable options, shown as radio buttons, check boxes or
 * spinners.
 */
public class ChoiceControl extends LinearLayout
{
	/**
	 * addOption validates by range, so these values must stay contiguous from 0 to 2.
	 */
	public static final int TYPE_CHECKBOX = 0, TYPE_SPINNER = 1, TYPE_RADIO = 2;
	/**
	 * Null until the first radio or check box option arrives. After that it never changes, and its
	 * type decides which getters return data.
	 */
	protected View selectionGroup;

	public ChoiceControl(Context context)
	{
		super(context);
		// The control fills its parent both ways, and the weight sum set in addOption splits that
		// height among the children.
		setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		setOrientation(VERTICAL);
	}

	/**
	 * Refreshes the fields render type.
	 */
	public void onInit()
	{
		// Both groups ignore the type argument and re-add their stored items as children.
		if (selectionGroup instanceof RadioSelection)
		{
			((RadioSelection) selectionGroup).setRenderType(null);
		} else if (selectionGroup instanceof CheckBoxSelection)
		{
			((CheckBoxSelection) selectionGroup).setRenderType(null);
		}
	}

	/**
	 * Adds a new option to this control.
	 * 
	 * @param ctrlSelectionType (required) Can be one of {@link #TYPE_CHECKBOX},
	 *          {@link #TYPE_SPINNER} or {@link #TYPE_RADIO}.
	 * @param options (required) A dictionary where 'name' and 'value' keys
	 *          represent a form field's identifier and respective option's
	 *          caption.
	 */
	public void addOption(int ctrlSelectionType, Dictionary2 options)
	{
		// This range check relies on the constants being 0, 1 and 2.
		if ((ctrlSelectionType < TYPE_CHECKBOX) || (ctrlSelectionType > TYPE_RADIO))
		{
			throw new IllegalArgumentException(
					"ctrlSelectionType parameter cannot be higher than 2 or lower than 0 (See ChoiceControl constants)");
		}
		if (options == null)
		{
			throw new IllegalArgumentException("options parameter cannot be null");
		}
		// Stays null for an empty check box or radio dictionary, so nothing is added in that case.
		View i = null;
		switch (ctrlSelectionType)
		{
			case TYPE_CHECKBOX:
			{
				// An empty dictionary adds no check box, but the weight sum is still recomputed
				// below.
				if (options.count() > 0)
				{
					i = new CheckBox(getContext());
					((CheckBox) i).setTag(options.get("name"));
					((CheckBox) i).setText((String) options.get("value"));
				}
				break;
			}
			case TYPE_SPINNER:
			{
				// A spinner is created even from an empty dictionary, and its id comes from the
				// "id" key.
				i = new Spinner(getContext());
				i.setId(ValueUtils.toInt(options.get("id")));
				break;
			}
			case TYPE_RADIO:
			{
				if (options.count() > 0)
				{
					i = new RadioButton(getContext());
					((RadioButton) i).setTag(options.get("name"));
					((RadioButton) i).setText((String) options.get("value"));
				}
				break;
			}
		}
		if (i != null)
		{
			// All later options are cast to the group created first, so one control holds only one
			// kind of group: a check box after a radio button, or the reverse, fails on that cast.
			if (i instanceof RadioButton)
			{
				// The first radio option creates the group and adds it once as a single child.
				// Later options join that same group.
				if (selectionGroup == null)
				{
					selectionGroup = new RadioSelection(getContext());
					addView(selectionGroup, new LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1f));
				}
				((RadioSelection) selectionGroup).addItem((RadioButton) i);
			} else if (i instanceof CheckBox)
			{
				// The first check box creates the group and adds it once as a single child. Later
				// options join that same group.
				if (selectionGroup == null)
				{
					selectionGroup = new CheckBoxSelection(getContext());
					addView(selectionGroup, new LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1f));
				}
				((CheckBoxSelection) selectionGroup).addItem((CheckBox) i);
			} else
			{
				// Spinners are not grouped: each one becomes its own child of this layout.
				addView(i, new LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1f));
			}
		}
		// Every child has weight 1, so the sum equals the child count. For example, a group plus
		// two spinners gives 3, and each takes a third of the height.
		setWeightSum((float) getChildCount());
	}

	/**
	 * Gets the caption of the selected option.
	 * 
	 * @return A string value containing the field's selected caption.
	 */
	public String getSelectedItemValue()
	{
		String value = null;
		if (selectionGroup instanceof RadioSelection)
		{
			// Null unless the options are radio buttons.
			value = (String) ((RadioSelection) selectionGroup).getSelectedItems();
		}
		return value;
	}

	/**
	 * Gets the captions of the checked options.
	 * 
	 * @return A list containing the checked captions, or null if the options
	 *         are not check boxes.
	 */
	public ArrayList getSelectedItemsValue()
	{
		ArrayList list = null;
		if (selectionGroup instanceof CheckBoxSelection)
		{
			// Null when the options are not check boxes.
			list = ((CheckBoxSelection) selectionGroup).getCheckedTexts();
		}
		return list;
	}

	/**
	 * Selects one of the field's options.
	 * 
	 * @param itemName (required) An object contains the name of the option to be
	 *          selected.
	 */
	public void setSelectedItem(Object itemName)
	{
		// With only spinners, or before any option, neither branch runs and the call does nothing.
		if (selectionGroup instanceof RadioSelection)
		{
			((RadioSelection) selectionGroup).setSelectedItem(itemName);
		} else if (selectionGroup instanceof CheckBoxSelection)
		{
			((CheckBoxSelection) selectionGroup).setSelectedItem(itemName);
		}
	}
}
