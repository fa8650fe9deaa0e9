/*
 * Runnable that delays form.applyAccount with the Sequence captured at construction, so the call
 * can be posted and run later.
 */
package com.pelrizo.more.channel.javaandroid.presentation;

import com.pelrizo.java.util.Sequence;

class ApplyAccountTask implements Runnable {
    final SettingsForm form;
    final Sequence user2;

    ApplyAccountTask(SettingsForm form, Sequence user2) {
        this.form = form;
        this.user2 = user2;
    }

    @Override
    public void run() {
        this.form.applyAccount(this.user2);
    }
}
