/*
 * Reloads the form of the owning SaveValueCallback, which posts this task to the UI thread after
 * saving.
 */
package com.pelrizo.more.channel.javaandroid.presentation;

class RefreshTask implements Runnable {
    final SaveValueCallback callback;

    RefreshTask(SaveValueCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        this.callback.form.reloadForm();
    }
}
