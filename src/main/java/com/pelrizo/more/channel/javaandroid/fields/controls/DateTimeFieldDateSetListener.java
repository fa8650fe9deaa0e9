/*
 * Date-set handler that combines the picked date with the hour and minute of a DateTime captured
 * at construction, producing the field's new dateTime clamped to its minDate and maxDate.
 */
package com.pelrizo.more.channel.javaandroid.fields.controls;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import com.pelrizo.java.util.DateTime;

import java.util.Date;

class DateTimeFieldDateSetListener implements DatePickerDialog.OnDateSetListener {
    final DateTimeField field;
    final DateTime time;

    DateTimeFieldDateSetListener(DateTimeField field, DateTime dateTime) {
        this.field = field;
        this.time = dateTime;
    }

    @Override
    public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
        int min = this.time.minute();
        // round to the nearest ten minutes unless the interval is one minute
        if (this.field.minuteInterval != 1.0) {
            // For example, minute 47 gives round(4.7)=5, which is 50, and minute 55 gives
            // round(5.5)=6, which is 60.
            min = (int) (Math.round(((double) min) / 10.0d) * 10);
        }
        // DatePicker months start at zero, hence month + 1; seconds are always 0.
        Date date = new DateTime(year, month + 1, dayOfMonth, this.time.hour(), min, 0).getJavaDate();
        // A null bound is skipped; a date past a bound is replaced by that bound's own Date.
        if (this.field.minDate != null && date.getTime() < this.field.minDate.getTime()) {
            date = this.field.minDate;
        }
        if (this.field.maxDate != null && date.getTime() > this.field.maxDate.getTime()) {
            date = this.field.maxDate;
        }
        this.field.dateTime = new DateTime(date.getTime());
    }
}
