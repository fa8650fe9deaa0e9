/*
 * Runnable posted by DateTimeField.setValue that copies the field's string value into the picker
 * as it is when the task runs.
 */
package com.pelrizo.more.channel.javaandroid.fields;

import com.pelrizo.more.channel.javaandroid.fields.controls.DateTimePicker;

class SetValueTask implements Runnable
{
    final DateTimeField owner;
    final DateTimePicker control;

    SetValueTask(DateTimeField owner, DateTimePicker control) {
        this.owner = owner;
        this.control = control;
    }

    @Override
    public void run()
    {
        control.setValue(owner.getStringValue());
    }
}
