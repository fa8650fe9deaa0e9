/*
 * Supplies the context menu for the view of an AnnotatedValueField.
 */
package com.pelrizo.more.channel.javaandroid.fields;

import android.view.ContextMenu;
import android.view.View;

class NotesMenuListener implements View.OnCreateContextMenuListener {

    /**
     * Field whose translateMessage provides the menu label; MenuItemClickHandler gets this
     * listener as its only argument.
     */
    final AnnotatedValueField owner;

    NotesMenuListener(AnnotatedValueField owner) {
        this.owner = owner;
    }

    @Override
    public void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {
        // A single context-menu entry whose label passes through translateMessage;
        // MenuItemClickHandler handles the click.
        contextMenu.add(owner.translateMessage("Adicionar Notas"))
                .setOnMenuItemClickListener(new MenuItemClickHandler(this));
    }
}
