/*
 * Checks whether the channel returns a setting value for the form's kernel channel; if it does,
 * the form is reloaded on the UI thread through RefreshFormTask, otherwise the kernel channel is
 * reset.
 */
package com.pelrizo.more.channel.javaandroid.presentation;

class AccountSaveTask implements Runnable {
    final SettingsForm form;

    AccountSaveTask(SettingsForm form) {
        this.form = form;
    }

    @Override
    public void run() {
        if (this.form.getChannel().loadSettingValue(this.form.getKernelChannel(), false, true) != null) {
            this.form.layout.runOnUiThread(new RefreshFormTask(this));
        } else {
            this.form.getKernelChannel().reset();
        }
    }
}
