/*
 * Date picker dialog tied to a date-time field. Picking a date updates the field's value through
 * the date-set listener; this dialog then refreshes the field's date and time texts and notifies
 * the change. Dismissing the dialog clears the field's reference to it.
 */
package com.pelrizo.more.channel.javaandroid.fields.controls;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.pelrizo.more.util.java.StringUtils;

class DateTimeFieldDatePickerDialog extends DatePickerDialog {
    final DateTimeField field;

    DateTimeFieldDatePickerDialog(DateTimeField aField, Context context, OnDateSetListener onDateSetListener, int year, int monthOfYear, int dayOfMonth) {
        super(context, onDateSetListener, year, monthOfYear, dayOfMonth);
        this.field = aField;
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Clearing datePicker means the field no longer refers to a closed dialog.
        this.field.datePicker = null;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Cancelling skips the date-set listener, so the
        // value stays as it was and no change is notified.
        if (which != DialogInterface.BUTTON_NEGATIVE) {
            // super.onClick must run first because it invokes the date-set listener that writes
            // field.dateTime, which the texts and the notification below read.
            super.onClick(dialog, which);
            if (this.field.dateField != null) {
                this.field.dateField.setText(StringUtils.formatDate(this.field.dateTime));
            }
            if (this.field.timeField != null) {
                this.field.timeField.setText(StringUtils.formatTime(this.field.dateTime));
            }
            this.field.notifyValueChanged(this.field.getValue());
        }
    }
}
