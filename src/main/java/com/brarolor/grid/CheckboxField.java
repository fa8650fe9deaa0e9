/*
 * Check box that, whenever its value is set, swaps the box drawable to one of four icons chosen by
 * checked state and editability, with disabled variants for read-only fields.
 */
package com.brarolor.grid;

import android.support.v4.content.ContextCompat;
import android.widget.CompoundButton;

import com.brarolor.resources.DrawableIds;
import com.pelrizo.more.channel.javaandroid.fields.CheckBoxField;

public class CheckboxField extends CheckBoxField {

    private void updateDisabledIcon(CompoundButton checkBox) {
        if (checkBox.isChecked()) {
            // disabled and checked
            checkBox.setButtonDrawable(ContextCompat.getDrawable(getContext(), DrawableIds.check_selected_disabled));
        } else {
            // disabled and unchecked
            checkBox.setButtonDrawable(ContextCompat.getDrawable(getContext(), DrawableIds.check_unselected_disabled));
        }
    }

    private void updateIcon(CompoundButton checkBox) {
        if (checkBox.isChecked()) {
            checkBox.setButtonDrawable(ContextCompat.getDrawable(getContext(), DrawableIds.check_selected));
        } else {
            checkBox.setButtonDrawable(ContextCompat.getDrawable(getContext(), DrawableIds.check_unselected));
        }
    }

    @Override
    public void setValue(Object value) {
        super.setValue(value);

        CompoundButton checkBox = (CompoundButton) getBodyView();
        // The body view may not exist yet when a value arrives; then the icon update is skipped.
        if (checkBox == null) return;

        // super.setValue() runs first, so the helpers read the box's checked state after the base
        // handling.
        if (isEditable()) {
            updateIcon(checkBox);
        } else {
            updateDisabledIcon(checkBox);
        }
    }
}
