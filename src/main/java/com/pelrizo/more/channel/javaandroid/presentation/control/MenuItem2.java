/*
 * Holds one menu entry: a label and an icon resource, tied to its FilePickerActivity owner;
 * toString yields the label alone.
 */
package com.pelrizo.more.channel.javaandroid.presentation.control;

/**
 * Represents an item inside the menu
 */
class MenuItem2 {
    public String label;
    public int icon;
    final FilePickerActivity owner;

    public MenuItem2(FilePickerActivity owner, String label, Integer icon) {
        this.owner = owner;
        this.label = label;
        this.icon = icon;
    }

    @Override
    public String toString() {
        return label;
    }
}
