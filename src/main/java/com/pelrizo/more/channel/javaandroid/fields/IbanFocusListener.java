/*
 * Toggles an IBAN editor between grouped display when focus leaves and raw, space-free text while
 * it is being edited.
 */
package com.pelrizo.more.channel.javaandroid.fields;

import android.view.View;

import com.pelrizo.more.channel.javaandroid.fields.controls.LimitedEditText;

class IbanFocusListener implements View.OnFocusChangeListener {

    final IbanField owner;
    final LimitedEditText editText;

    IbanFocusListener(IbanField owner, LimitedEditText editText) {
        this.owner = owner;
        this.editText = editText;
    }

    @Override
    public void onFocusChange(View view, boolean b) {

        String value = editText.getText().toString().replace(" ", "");
        if (!b) // gets the out focus of this view
            editText.setText(owner.toText(value));
        else {
            // toText has cut the max length to the grouped length, so it is raised back to getSize
            // to allow typing a full IBAN.
            editText.setMaxLength(owner.getSize());
            editText.setText(value);
        }
    }
}
