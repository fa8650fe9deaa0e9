/*
 * Second step of PIN setup, which compares the repeated entry with the first PIN. On a match it
 * stores the PIN as the session's cache key, persists it, and updates and reloads the form. On a
 * mismatch it prompts with the no-match text and passes itself again, so retries continue until
 * the entries agree.
 */
package com.pelrizo.more.channel.javaandroid.presentation;

import com.pelrizo.java.util.Consumer;
import com.pelrizo.more.channel.database.LoginSession;
import com.pelrizo.more.util.java.presentation.ResourceManager;

class PinMatchCallback implements Consumer {
    final PinConfirmCallback outer;
    final String pin;

    PinMatchCallback(PinConfirmCallback outer, String pin) {
        this.outer = outer;
        this.pin = pin;
    }

    @Override
    public void accept(Object v) {
        if (((String) v).equals(this.pin)) {
            ((LoginSession) this.outer.form.getAccount()).setCacheKey((String) v);
            ((LoginSession) this.outer.form.getAccount()).persist(this.outer.form.getKernelChannel());
            this.outer.form.updateAccount();
            this.outer.form.reloadForm();
            return;
        }
        this.outer.form.requestInput(ResourceManager.resolveKey("more-accounts-pin-nomatch"), this);
    }
}
