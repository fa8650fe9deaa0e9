/*
 * Time picker dialog for a date-time field. After it is attached to a window, the field restricts
 * its minutes. A confirming click updates the value through the time-set listener, then refreshes
 * the field's texts and notifies the change. Dismissal clears the field's timePicker reference.
 */
package com.pelrizo.more.channel.javaandroid.fields.controls;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.pelrizo.more.util.java.StringUtils;

class DateTimeFieldTimePickerDialog extends TimePickerDialog {
    final DateTimeField field;

    DateTimeFieldTimePickerDialog(DateTimeField aField, Context context, OnTimeSetListener onTimeSetListener, int hourOfDay, int minute, boolean is24HourView) {
        super(context, onTimeSetListener, hourOfDay, minute, is24HourView);
        this.field = aField;
    }

    @Override
    public void dismiss() {
        super.dismiss();
        this.field.timePicker = null;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Runs on every attach and after super, so the field acts on a dialog whose window is
        // already in place.
        this.field.restrictMinutes();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The negative button bypasses the time-set listener. field.dateTime stays unchanged
        // and no notification is sent.
        if (which != DialogInterface.BUTTON_NEGATIVE) {
            // super.onClick comes first because it calls the time-set listener that replaces
            // field.dateTime; the texts below are formatted from that new value.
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
