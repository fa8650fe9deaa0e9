/*
 * Click handler that opens the owning date-time field's time picker through showTimePicker on
 * every click.
 */
package com.pelrizo.more.channel.javaandroid.fields.controls;

import android.view.View;

class DateTimeFieldClickListener implements View.OnClickListener {
    final DateTimeField field;

    DateTimeFieldClickListener(DateTimeField field) {
        this.field = field;
    }

    @Override
    public void onClick(View v) {
        this.field.showTimePicker();
    }
}
