package com.pelrizo.more.channel.javaandroid.presentation;

/**
 * Runnable that calls reloadForm on the given form.
 */
class SettingsRefreshTask implements Runnable {
    final SettingsForm form;

    SettingsRefreshTask(SettingsForm form) {
        this.form = form;
    }

    @Override
    public void run() {
        this.form.reloadForm();
    }
}
