/*
 * Runnable that DateTimeField posts from other threads to show the field's error message, as it is
 * when the task runs, on its picker.
 */
package com.pelrizo.more.channel.javaandroid.fields;

import com.pelrizo.more.channel.javaandroid.fields.controls.DateTimePicker;

class ShowErrorTask implements Runnable
{
    final DateTimeField owner;

    ShowErrorTask(DateTimeField owner) {
        this.owner = owner;
    }

    @Override
    public void run()
    {
        ((DateTimePicker) owner.context).setErrorMessage(owner.errorMessage);
    }
}
