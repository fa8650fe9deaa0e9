/*
 * Runnable wrapper that reloads the given settings form when run.
 */
package com.pelrizo.more.channel.javaandroid.presentation;

class ReloadFormTask implements Runnable {
    final SettingsForm form;

    ReloadFormTask(SettingsForm form) {
        this.form = form;
    }

    @Override
    public void run() {
        this.form.reloadForm();
    }
}
