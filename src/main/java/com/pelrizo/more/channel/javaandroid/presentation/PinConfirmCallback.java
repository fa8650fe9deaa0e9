/*
 * First step of PIN setup: receives the entered PIN as a String and prompts again with the confirm
 * text, handing the first entry to PinMatchCallback.
 */
package com.pelrizo.more.channel.javaandroid.presentation;

import com.pelrizo.java.util.Consumer;
import com.pelrizo.more.util.java.presentation.ResourceManager;

class PinConfirmCallback implements Consumer {
    final SettingsForm form;

    PinConfirmCallback(SettingsForm form) {
        this.form = form;
    }

    @Override
    public void accept(Object v) {
        String value = (String) v;
        this.form.requestInput(ResourceManager.resolveKey("more-accounts-pin-confirm"), new PinMatchCallback(this, value));
    }
}
