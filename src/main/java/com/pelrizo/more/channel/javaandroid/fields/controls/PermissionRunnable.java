package com.pelrizo.more.channel.javaandroid.fields.controls;

/**
 * Runnable that opens the image picker for the parent listener's control, using the activity
 * stored in that listener.
 */
class PermissionRunnable implements Runnable {

    final PermissionListener parent;

    PermissionRunnable(final PermissionListener parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        parent.control.launchFilePicker(parent.activity);
    }
}
