/*
 * Multi-select list of check boxes, one per item added through addItem. setRenderType builds the
 * boxes from the collected items, using a horizontal row only for three or fewer items.
 * getSelectedItems joins the labels of checked boxes with a separator, and setSelectedItem checks
 * a box by its label. Every check change is passed to an optional external listener and then swaps
 * the box's drawable. setError shows its message on one chosen box.
 */
package com.pelrizo.more.channel.javaandroid.fields.controls;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrizo.java.util.ArrayList;
import com.pelrizo.java.util.Sequence;
import com.pelrizo.more.channel.javaandroid.ColorIds;
import com.pelrizo.more.channel.javaandroid.DrawableIds;
import com.pelrizo.more.channel.javaandroid.fields.SelectionView;

public class CheckBoxGroup extends LinearLayout implements CompoundButton.OnCheckedChangeListener, SelectionView {
    /**
     * Optional external listener, notified before the drawable swap; when null, only the drawable
     * changes.
     */
    protected CompoundButton.OnCheckedChangeListener checkedListener;

    /**
     * Joins selected labels; ";" unless setValuesSeparator replaces it.
     */
    private String separator = ";";
    protected int textColor;
    /**
     * Items collected before setRenderType; each item's toString() becomes a box label.
     */
    public final Sequence items = new ArrayList();
    private Drawable checkedDrawable;
    private Drawable uncheckedDrawable;
    /**
     * The box that shows errors: the last box in a horizontal row, or the first in a vertical
     * list; null until setRenderType has run.
     */
    public TextView errorField;

    public CheckBoxGroup(Context context) {
        super(context, null);
    }

    public CheckBoxGroup(Context context, Integer textColor) {
        super(context);

        // A null textColor falls back to the app's text_color resource.
        if (textColor == null) {
            this.textColor = ContextCompat.getColor(getContext(), ColorIds.text_color);
        } else {
            this.textColor = textColor.intValue();
        }

        this.checkedDrawable = ContextCompat.getDrawable(getContext(), DrawableIds.check_selected);
        this.uncheckedDrawable = ContextCompat.getDrawable(getContext(), DrawableIds.check_unselected);
    }

    @Override
    public void addItem(Object obj) {
        items.add(obj);
    }

    @Override
    public String getSelectedItems() {
        CheckBox ch;
        StringBuffer result = new StringBuffer("");

        for (int i = 0; i < this.getChildCount(); ++i) {
            // Each child is cast to CheckBox, so only check boxes may be children. With boxes "A",
            // "B", "C" and A and C checked, the result is "A;C"; with none checked it is "".
            ch = (CheckBox) this.getChildAt(i);
            if (ch.isChecked()) {
                // The separator goes only between entries, never before the first or after the
                // last.
                if (result.length() > 0) {
                    result.append(separator);
                }
                result.append(ch.getText().toString());
            }
        }

        return result.toString();
    }

    @Override
    public void setRenderType(String type) {
        // Horizontal needs both the "horizontal" type (case ignored) and at most three items; four
        // items with "horizontal" still give a vertical list.
        if ("horizontal".equalsIgnoreCase(type) && items.count() <= 3) {
            setOrientation(HORIZONTAL);
        } else {
            setOrientation(VERTICAL);
        }
        for (int i = 0; i < items.count(); i++) {
            Object obj = items.get(i);
            CheckBox ch = new CheckBox(getContext());
            ch.setTextColor(textColor);
            ch.setText(obj.toString());
            ch.setTextColor(ContextCompat.getColor(getContext(), ColorIds.text_color));
            ch.setOnCreateContextMenuListener(new ContextMenuCreator(this));
            // Every box starts with the unchecked drawable, and onCheckedChanged swaps it from
            // then on.
            ch.setButtonDrawable(this.uncheckedDrawable);
            // The group listens to each box so it can forward events and keep the drawable in
            // step.
            ch.setOnCheckedChangeListener(this);
            // New boxes copy the group's current enabled state; setEnabled later updates the
            // existing boxes.
            ch.setEnabled(isEnabled());

            LinearLayout.LayoutParams params = new LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );

            if (getOrientation() == HORIZONTAL) {
                // In a row each box gets width 0 and weight 1, so the boxes share the width
                // equally.
                params = new LayoutParams(
                        0,
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        1.0f
                );
            }

            this.addView(ch, params);

            if (getOrientation() == HORIZONTAL && i == items.count() - 1) {
                errorField = ch;
            } else if (getOrientation() != HORIZONTAL && i == 0) {
                errorField = ch;
            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (this.checkedListener != null) {
            CheckBoxGroup.this.checkedListener.onCheckedChanged(buttonView, isChecked);
        }
        // The drawable follows the new checked state.
        buttonView.setButtonDrawable(isChecked ? this.checkedDrawable : this.uncheckedDrawable);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        CheckBox cb = null;
        for (int i = 0; i < this.getChildCount(); ++i) {
            cb = (CheckBox) this.getChildAt(i);
            cb.setEnabled(enabled);
        }
    }

    @Override
    public void setError(String errorText) {
        if (errorField != null) {
            // Making the box focusable lets requestFocus move to it and show the error; before
            // setRenderType there is no errorField and nothing happens.
            errorField.setFocusable(true);
            errorField.setFocusableInTouchMode(true);
            errorField.setContentDescription(errorText);
            errorField.setError(errorText);
            errorField.requestFocus();
        }
    }

    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener checkedListener) {
        this.checkedListener = checkedListener;
    }

    @Override
    public void setSelectedItem(Object item) {
        for (int i = 0; i < this.getChildCount(); ++i) {
            CheckBox child = (CheckBox) this.getChildAt(i);
            // The label is compared with String.equals, so only a String item can match; only the
            // first match is checked, and other boxes keep their state.
            if (child.getText().toString().equals(item)) {
                child.setChecked(true);
                break;
            }
        }
    }

    public void setValuesSeparator(String sep) {
        this.separator = sep;
    }
}
