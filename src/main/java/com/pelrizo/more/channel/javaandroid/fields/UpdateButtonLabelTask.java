/*
 * Runnable that switches the owner's entity and then labels the popup dialog's neutral button All
 * when the upgrade entity is now current, otherwise Specific, each resolved as a resource key.
 */
package com.pelrizo.more.channel.javaandroid.fields;

import android.app.AlertDialog;

import com.pelrizo.more.util.java.presentation.ResourceManager;

class UpdateButtonLabelTask  implements Runnable{
    final RefField owner;

    UpdateButtonLabelTask(RefField owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        this.owner.switchEntity();
        String label = this.owner.currentEntity.equals(this.owner.upgradeEntity) ? "All" : "Specific";
        ((AlertDialog)this.owner.popup.getDialog()).getButton(-3).setText(ResourceManager.resolveKey(label));
    }
}
