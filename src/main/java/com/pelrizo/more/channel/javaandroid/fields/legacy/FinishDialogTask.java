/*
 * Runnable that deletes the item described by the given dictionary from the owning field and only
 * then dismisses the field's popup.
 */
package com.pelrizo.more.channel.javaandroid.fields.legacy;

import com.pelrizo.java.util.Dictionary2;

class FinishDialogTask implements Runnable {

    final SearchableListField owner;

    final Dictionary2 values;

    FinishDialogTask(SearchableListField owner, Dictionary2 values) {
        this.owner = owner;
        this.values = values;
    }

    @Override
    public void run() {
        owner.deleteItem(values);
        owner.popupControl.dismiss();
    }
}
