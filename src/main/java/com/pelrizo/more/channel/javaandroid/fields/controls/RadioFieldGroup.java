/*
 * A RadioGroup used as a selection view. Items are collected with addItem first; setRenderType
 * then creates one radio button per item, chooses the orientation, picks the button that shows
 * errors and checks the default. Selection is read and written by button text. setError posts an
 * ErrorFocusRunnable to the main thread to show the message on the chosen button.
 */
package com.pelrizo.more.channel.javaandroid.fields.controls;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatRadioButton;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.pelrizo.java.util.ArrayList;
import com.pelrizo.java.util.Sequence;
import com.pelrizo.more.channel.javaandroid.ColorIds;
import com.pelrizo.more.channel.javaandroid.fields.SelectionView;
import com.pelrizo.more.channel.javaandroid.presentation.utils.DeviceUtils;

public class RadioFieldGroup extends RadioGroup implements SelectionView {
	
	protected int textColor;
	
	/**
	 * One-based index of the button checked by default. The single-argument constructor uses 1,
	 * which is the first button.
	 */
	private int checkedIndex;
	
	public RadioFieldGroup(Context ctx) {
		this(ctx, null, 1);
	}
	
	public RadioFieldGroup(Context ctx, Integer textColor, int checkedIndex) {
		
		super(ctx);
		
		// A null colour falls back to the app's text colour resource.
		if(textColor == null)
			this.textColor = ContextCompat.getColor(getContext(), ColorIds.text_color);
		else this.textColor = textColor;
		
		this.checkedIndex = checkedIndex;
		
	}
	
	private void checkDefaultChild() {
        // Converts the index to zero-based, so it needs at least checkedIndex children and must
        // run after the buttons exist. For example, index 1 checks child 0.
        check(((RadioButton) getChildAt(checkedIndex - 1)).getId());
	}
	
	@Override
	public void addItem(Object value) {
		items.add(value);
	}
	
	/**
	 * Labels collected before setRenderType. The buttons are built from this list, so an item
	 * added later gets no button.
	 */
	public final Sequence items = new ArrayList();
	
	@Override
	public Object getSelectedItems() {
		
		// An id of -1 means no button is checked, and null is returned. Otherwise the selected
		// value is the text of the checked button.
		int id = getCheckedRadioButtonId();
		
		if(id != -1) {
			
			RadioButton rb = (RadioButton) findViewById(id);
			return rb.getText().toString();
			
		}
		
		return null;
		
	}
	
	@Override
	public void setRenderType(String value) {
		
		// All buttons share one params object with weight 1, so in a horizontal row they split the
		// leftover width equally.
		LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
		
		// The row is horizontal only when "horizontal" is asked for, ignoring case, and there are
		// at most 4 items. For example, 5 items with "horizontal" still stack vertically, and a
		// null value throws.
		if(!value.equalsIgnoreCase("horizontal") || items.count() > 4)
			setOrientation(VERTICAL);
		else setOrientation(HORIZONTAL);
		
		for(int i = 0;i < items.count(); i++) {
			
			Object item = items.get(i);
			
			RadioButton rb = new AppCompatRadioButton(getContext());
			rb.setTextColor(textColor);
			rb.setText(item.toString());
			// New buttons take the group's current enabled state, and later changes arrive through
			// setEnabled below.
			rb.setEnabled(isEnabled());
			rb.setOnCreateContextMenuListener(new RadioContextMenuListener(this));
			
			addView(rb, lp);
			
			// The error target is the last button of a horizontal row or the first button of a
			// vertical list. With 3 items side by side, for example, it is the button at index 2.
			if((getOrientation() == HORIZONTAL && i == items.count() - 1) || (getOrientation() != HORIZONTAL && i == 0))
				errorTarget = rb;
			
		}
		
		checkDefaultChild();
		
	}
	
    @Override
    public void setEnabled(boolean value) {
    	
        super.setEnabled(value);
		
        // The state is pushed to each button, since ViewGroup.setEnabled does not pass it to
        // children.
        for(int i = 0;i < getChildCount(); i++)
            getChildAt(i).setEnabled(value);
		
    }
	
	public TextView errorTarget;
	
	@Override
	public void setError(final String value) {
		
		// Before setRenderType there is no target, so the error is dropped.
		if(errorTarget != null) {
			
			DeviceUtils.runOnMainThread(new ErrorFocusRunnable(this, value));
			
		}
		
	}
	
	
	@Override
	public void setSelectedItem(Object value) {
		
		for(int i = 0;i < getChildCount(); i++) {
			
			RadioButton rb = (RadioButton) getChildAt(i);
			
			// Matching is by text, the same form getSelectedItems returns. If no button matches,
			// the current selection stays as it is. clearCheck runs first to drop the old check.
			if(rb.getText().toString().equals(value)) {
				
				clearCheck();
				
				check(rb.getId());
				
				return;
				
			}
			
		}
		
	}
	
}
