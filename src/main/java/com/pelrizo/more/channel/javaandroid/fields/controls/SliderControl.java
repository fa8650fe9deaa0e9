/*
 * Item picker for a form field: a ViewPager between "<" and ">" buttons, with one page per
 * Dictionary2 in items, captioned by getResultText. Scrolling stores the page in currentIndex and
 * posts a SelectionRunnable after SCROLL_DELAY, and the button listeners, the adapter and that
 * runnable are each handed this control. setListItems supplies the items, and setSelectedItem
 * jumps to the item whose key field equals a given value. The pager and both buttons exist from
 * the constructor on, so updateButtons can be called at any later time.
 */
package com.pelrizo.more.channel.javaandroid.fields.controls;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;

import com.pelrizo.java.util.ArrayList;
import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.java.util.Sequence;
import com.pelrizo.more.channel.field.FormField;
import com.pelrizo.more.channel.javaandroid.DrawableIds;
import com.pelrizo.more.channel.javaandroid.presentation.utils.TextSizes;
import com.pelrizo.more.channel.javaandroid.presentation.utils.UiHelper;

import java.util.Enumeration;

/**
 * Shows one item per page between "<" and ">" buttons. The page index is written to the form field
 * after a delay.
 */
public class SliderControl extends LinearLayout implements OnPageChangeListener
{
	/**
	 * Delay in milliseconds before the current page is committed to the form field.
	 */
	private static final int SCROLL_DELAY = 600;

	private ViewPager pager;
	private Button prevButton, nextButton;
		
	/**
	 * Boxed Integer; it is unboxed in every comparison and in setCurrentItem.
	 */
	Integer currentIndex = 0;
	/**
	 * Starts empty so count() works before setListItems; every entry is cast to Dictionary2 when
	 * read.
	 */
	Sequence items = new ArrayList(); 

	private Sequence resultFields;
	private String key;
	/**
	 * Set before the constructor builds the buttons; a later change reaches only ">", whose getter
	 * restyles it on each call.
	 */
	public int textSize;

	FormField formField;

	public SliderControl(Context context, FormField ownerField, String itemValueField, String[] viewConfiguration)
	{
		super(context);
		formField = ownerField;
		// The configured field names whose values are joined to form each page's caption.
		resultFields = new com.pelrizo.java.util.ArrayList(viewConfiguration);
		key = itemValueField;
		textSize = (int) TextSizes.getMediumFontSize();
				
		this.setOrientation(HORIZONTAL);
		this.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);

		// Fixed 34 dp buttons. The pager takes the remaining width through weight 1.
		int buttonWidth = UiHelper.dpToPxInt(34, this.getContext());
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(buttonWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.START;
		// The order of the addView calls fixes the row: "<", pager, ">".
		this.addView(getPrevButton(), params);

		this.addView(getViewPager(), new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1));
		
		this.addView(getNextButton(), new LinearLayout.LayoutParams(buttonWidth, LinearLayout.LayoutParams.WRAP_CONTENT));
	}

	final void updateButtons()
	{
		// For example, with 3 items at index 0, "<" is disabled and ">" is enabled; at index 2 it
		// is the reverse.
		prevButton.setEnabled(currentIndex > 0);
		// With an empty list both buttons are disabled, since 0 < -1 is false.
		nextButton.setEnabled(currentIndex < (items.count() - 1));
		
		// Jumps without animation.
		pager.setCurrentItem(currentIndex, false);
	}

	protected Button getPrevButton()
	{
		if (prevButton == null)
		{
			prevButton = new Button(getContext());
			prevButton.setOnClickListener(new PrevClickListener(this));
			prevButton.setText("<");
			prevButton.setTextSize(textSize);
			prevButton.setBackgroundResource(DrawableIds.selectable_view);
		}
		return prevButton;
	}

	protected Button getNextButton()
	{
		if (nextButton == null)
		{
			nextButton = new Button(getContext());
			nextButton.setOnClickListener(new NextClickListener(this));
		}
		// Text, size and background are reapplied on every call, unlike the "<" button.
		nextButton.setText(">");
		nextButton.setTextSize(textSize);
		nextButton.setBackgroundResource(DrawableIds.selectable_view);
		return nextButton;
	}

	protected ViewPager getViewPager()
	{
		if (pager == null)
		{
			pager = new ViewPager(getContext());
			pager.setAdapter(new PagedSelectionAdapter(this));
			pager.setOnPageChangeListener(this);
		}
		return pager;
	}

	protected void setFormValue(int index)
	{
		// Nothing is written when the list is empty. Otherwise index must be within the list.
		if (items.count() > 0)
		{
			Dictionary2 selectedItem = (Dictionary2) items.get(index);

			// The whole item map, not just its key field, becomes the field's value.
			formField.setValue(selectedItem);
		}
	}

	protected String getResultText(int index)
	{
		String str = "";
		if (items.count() > 0)
		{
			Dictionary2 obj = (Dictionary2) items.get(index);
			// With no configured fields, a single field is used, named by the "resultTextFields"
			// setting.
			if (resultFields.count() == 0)
			{
				// The setting defaults to "name", so without resultTextFields the caption is the
				// item's translated "name" value.
				String resultFieldName = formField.getStringPropertyOr("resultTextFields", "name");
				Object value = obj.get(resultFieldName);
				// Item values are cast to String, so a value of another type throws
				// ClassCastException.
				str = formField.translate((String) value, null);
			} else
			{
				for (Enumeration e = resultFields.elements(); e.hasMoreElements();)
				{
					String viewField = (String) e.nextElement();
					// Values are joined with " - ". For example, two fields give "first - second".
					if (str.length() > 0)
					{
						str += " - ";
					}
					
					Object value = obj.get(viewField);
					str += formField.translate((String) value, null);
				}
			}
		}
		return str;
	}

	@Override
	public void onPageScrollStateChanged(int state)
	{
	}

	@Override
	public void onPageScrolled(int position, float arg1, int arg2)
	{
		// Every scroll callback posts a new commit. Each one reads currentIndex when it runs, not
		// when it was posted.
		currentIndex = position;

		pager.postDelayed(new SelectionRunnable(this), SCROLL_DELAY);
	}

	@Override
	public void onPageSelected(int position)
	{
	}

	public void setListItems(Sequence objects)
	{
		// Even the same sequence still notifies the adapter, so changed contents are shown.
		if (objects != items)
		{
			items = objects;
		}
		// currentIndex and the button states are left unchanged here.
		if (pager != null)
		{
			pager.getAdapter().notifyDataSetChanged();
		}
	}

	public void setSelectedItem(String selectedValue)
	{
		if (selectedValue != null)
		{
			Dictionary2 selectedObject; 
			Object itemValue;
			// The first matching item wins. With no match, the index and buttons stay unchanged.
			for (Integer i = 0; i < items.count(); i++)
			{
				selectedObject = (Dictionary2) items.get(i);
				itemValue = selectedObject.get(key);
				if (selectedValue.equals(itemValue))
				{
					currentIndex = i;
					// updateButtons also moves the pager to the match without animation.
					updateButtons();
					break;
				}
			}
		}
	}
}
