/*
 * Key listener for the modal dialog that turns a released back key into a call to onButtonPressed
 * on the owning dialog fragment.
 */
package com.pelrizo.more.channel.javaandroid.presentation;

import android.content.DialogInterface;
import android.view.KeyEvent;

class DialogKeyListener implements DialogInterface.OnKeyListener {
    final ModalDialogFragment owner;

    DialogKeyListener(ModalDialogFragment owner) {
        this.owner = owner;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode,
                         KeyEvent event) {
        // The key is consumed only for back on ACTION_UP and only when onButtonPressed returns
        // true, which the shown implementation always does; the press itself and all other keys
        // return false.
        return event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP &&
                owner.onButtonPressed();
    }
}
