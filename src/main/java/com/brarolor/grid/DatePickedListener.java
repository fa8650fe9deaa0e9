/*
 * Date-set callback that writes the chosen date into its text field as a year-month-day string.
 */
package com.brarolor.grid;

import android.app.DatePickerDialog;
import android.widget.DatePicker;
import android.widget.EditText;

import com.pelrizo.java.util.DateTime;

class DatePickedListener implements DatePickerDialog.OnDateSetListener {
    final FormulaDateField owner;
    final EditText dateText;

    DatePickedListener(FormulaDateField owner, EditText dateText) {
        this.owner = owner;
        this.dateText = dateText;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // The picker counts months from 0, so 1 is added; month index 0 becomes month 1.
        this.dateText.setText(new DateTime(year, monthOfYear + 1, dayOfMonth).toString("yyyy-MM-dd"));
    }
}
