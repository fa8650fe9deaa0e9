/*
 * Saves the received value as the fingerprint for the account's user and orgunit through the
 * channel, then reloads the form on the UI thread.
 */
package com.pelrizo.more.channel.javaandroid.presentation;

import com.pelrizo.java.util.Consumer;

class SaveValueCallback implements Consumer {
    final SettingsForm form;

    SaveValueCallback(SettingsForm form) {
        this.form = form;
    }

    @Override
    public void accept(Object v) {
        this.form.getChannel().saveFingerprint(this.form.getAccount().getUser(), this.form.getAccount().getOrgunit(), v);
        this.form.layout.runOnUiThread(new RefreshTask(this));
    }
}
