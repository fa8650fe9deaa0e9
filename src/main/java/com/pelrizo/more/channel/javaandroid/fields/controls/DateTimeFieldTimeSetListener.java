/*
 * Time-set handler that replaces the field's dateTime with the year, month and day of the DateTime
 * captured at construction, combined with the picked hour and minute and zero seconds.
 */
package com.pelrizo.more.channel.javaandroid.fields.controls;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

import com.pelrizo.java.util.DateTime;

class DateTimeFieldTimeSetListener implements TimePickerDialog.OnTimeSetListener {
    final DateTimeField field;
    final DateTime time;

    DateTimeFieldTimeSetListener(DateTimeField field, DateTime dateTime) {
        this.field = field;
        this.time = dateTime;
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        // Unlike the date-set path, this path applies no rounding and no minDate or maxDate
        // limits.
        this.field.dateTime = new DateTime(this.time.year(), this.time.month(), this.time.day(), hourOfDay, minute, 0);
    }
}
