/*
 * Context menu creator bound to a date-time field; its callback leaves the supplied menu
 * untouched, so registering it adds no menu items.
 */
package com.pelrizo.more.channel.javaandroid.fields.controls;

import android.view.ContextMenu;
import android.view.View;

class DateTimeFieldContextMenuListener implements View.OnCreateContextMenuListener {
    final DateTimeField field;

    DateTimeFieldContextMenuListener(DateTimeField field) {
        this.field = field;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    }
}
