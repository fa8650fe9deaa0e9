/*
 * Resets a field control on click: it clears the control's value and text and the form field's
 * value, then hides the clear button.
 */
package com.pelrizo.more.channel.javaandroid.fields.controls;

import android.view.View;

class ClearButtonListener implements View.OnClickListener {

    final FieldControl control;

    ClearButtonListener(final FieldControl control) {
        this.control = control;
    }

    @Override
    public void onClick(View v) {
        control.setValue(null);
        control.setText("");
        control.getCurrentField().setValue(null);
        control.clearButton.setVisibility(View.GONE);
    }

}
