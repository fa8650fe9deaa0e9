package com.pelrizo.more.channel.javaandroid.presentation;

import com.pelrizo.more.channel.javaandroid.presentation.control.MOREActivity;

/**
 * Runnable that shows the activity's support action bar again when the activity has one; the modal
 * posts it after removing itself.
 */
class ShowActionBarRunnable implements Runnable {
    final ModalFragment owner;
    final MOREActivity mo;

    ShowActionBarRunnable(ModalFragment owner, MOREActivity mo) {
        this.owner = owner;
        this.mo = mo;
    }

    @Override
    public void run() {
        if(mo.getSupportActionBar() != null) {
            mo.getSupportActionBar().show();
        }
    }
}
