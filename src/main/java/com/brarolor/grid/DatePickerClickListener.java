/*
 * Click handler that opens a prepared date picker dialog; date inputs are made non-focusable so a
 * tap reaches this instead of the keyboard.
 */
package com.brarolor.grid;

import android.app.DatePickerDialog;
import android.view.View;

class DatePickerClickListener implements View.OnClickListener {
    final FormulaDateField owner;
    final DatePickerDialog datePicker;

    DatePickerClickListener(FormulaDateField owner, DatePickerDialog datePicker) {
        this.owner = owner;
        this.datePicker = datePicker;
    }

    @Override
    public void onClick(View v) {
        this.datePicker.show();
    }
}
