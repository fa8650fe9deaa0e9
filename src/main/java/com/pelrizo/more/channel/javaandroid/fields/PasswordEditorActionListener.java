/*
 * When the keyboard's Done action fires, it fires the owner's named action from its
 * "action.submit" property; it returns false either way, so the editor's default handling still
 * runs.
 */
package com.pelrizo.more.channel.javaandroid.fields;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class PasswordEditorActionListener implements TextView.OnEditorActionListener {

    final PasswordField owner;

    PasswordEditorActionListener(PasswordField owner) {

        this.owner = owner;
    }

    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {

        if (actionId == EditorInfo.IME_ACTION_DONE) {

            owner.fireNamedAction(owner.getProperty("action.submit"));
        }

        return false;
    }
}
