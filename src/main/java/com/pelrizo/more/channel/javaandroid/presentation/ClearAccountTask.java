/*
 * Clears the account session's cache key when the channel returns a setting value for the kernel
 * channel, then persists the session and updates the form; with no value, the kernel channel is
 * reset instead.
 */
package com.pelrizo.more.channel.javaandroid.presentation;

import com.pelrizo.more.channel.database.LoginSession;

class ClearAccountTask implements Runnable {
    final SettingsForm form;

    ClearAccountTask(SettingsForm form) {
        this.form = form;
    }

    @Override
    public void run() {
        if (this.form.getChannel().loadSettingValue(this.form.getKernelChannel(), false, true) != null) {
            ((LoginSession) this.form.getAccount()).setCacheKey(null);
            ((LoginSession) this.form.getAccount()).persist(this.form.getKernelChannel());
            this.form.updateAccount();
            return;
        }
        this.form.getKernelChannel().reset();
    }
}
