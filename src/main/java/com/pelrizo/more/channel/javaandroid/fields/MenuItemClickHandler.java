/*
 * Menu item listener that opens the notes dialog of the field behind its NotesMenuListener and
 * returns true to mark the click consumed.
 */
package com.pelrizo.more.channel.javaandroid.fields;

import android.view.MenuItem;

class MenuItemClickHandler  implements MenuItem.OnMenuItemClickListener{
    final NotesMenuListener owner;

    MenuItemClickHandler(NotesMenuListener owner) {
        this.owner = owner;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        this.owner.owner.showNotesDialog();
        return true;
    }
}
