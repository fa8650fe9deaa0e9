/*
 * Receives the outcome of the storage permission request and, when it converts to true, opens the
 * image picker through PermissionRunnable. A false result ends the flow with no message.
 */
package com.pelrizo.more.channel.javaandroid.fields.controls;

import android.os.Looper;

import com.pelrizo.java.util.Consumer;
import com.pelrizo.more.channel.javaandroid.presentation.control.MOREActivity;
import com.pelrizo.more.util.java.ValueUtils;

class PermissionListener implements Consumer {

    final AttachmentControl control;
    final MOREActivity activity;

    PermissionListener(final AttachmentControl control, final MOREActivity activity) {
        this.control = control;
        this.activity = activity;
    }

    @Override
    public void accept(final Object object) {

        if (ValueUtils.toBoolean(object) == false) {
            return;
        }

        Runnable runnable = new PermissionRunnable(this);
        // Off the main thread, the picker is launched directly; on the main thread, a new thread
        // named "CtrlAttachImage" launches it, so this path never calls launchFilePicker on the
        // main thread.
        if (Thread.currentThread().equals(Looper.getMainLooper().getThread()) == false) {
            runnable.run();
        } else {//on the main thread the picker is launched from a new thread
            new Thread(runnable, "CtrlAttachImage").start();
        }
    }
}
