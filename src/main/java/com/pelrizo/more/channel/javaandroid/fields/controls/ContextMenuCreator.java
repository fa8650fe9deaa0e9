/*
 * Context-menu listener tied to a CheckBoxGroup; onCreateContextMenu adds no items, so the menu
 * stays as it was passed in.
 */
package com.pelrizo.more.channel.javaandroid.fields.controls;

import android.view.ContextMenu;
import android.view.View;

class ContextMenuCreator implements View.OnCreateContextMenuListener {
    final CheckBoxGroup owner;

    ContextMenuCreator(CheckBoxGroup checkboxGroup) {
        owner = checkboxGroup;
    }
    
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    }
}
