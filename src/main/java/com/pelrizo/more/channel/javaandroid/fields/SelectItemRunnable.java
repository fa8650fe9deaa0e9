/*
 * Takes the tag of the owner's listView as the new value, then sends a "selectItem" event carrying
 * the same tag.
 */
package com.pelrizo.more.channel.javaandroid.fields;

/**
 * Used by {@link RefField}.
 */
class SelectItemRunnable implements Runnable {

    final RefField owner;

    SelectItemRunnable(RefField owner) {

        this.owner = owner;
    }

    @Override
    public void run() {

        owner.setValue(owner.listView.getTag());
        owner.notifyEvent("selectItem", owner.listView.getTag());
    }
}
