/*
 * Context menu creator for a date-time field; its callback adds no items and changes nothing in
 * the menu it receives.
 */
package com.pelrizo.more.channel.javaandroid.fields.controls;

import android.view.ContextMenu;
import android.view.View;

class DateTimeFieldMenuListener implements View.OnCreateContextMenuListener {
    final DateTimeField field;

    DateTimeFieldMenuListener(DateTimeField field) {
        this.field = field;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    }
}
