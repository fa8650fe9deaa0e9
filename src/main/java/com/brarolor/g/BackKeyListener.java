/*
 * Acts only on the back key's release, so one press calls onButtonPressed once, not on both down
 * and up. The key counts as consumed only when that call returns true.
 */
package com.brarolor.g;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Sends the back key to the dialog's back handling; other keys keep their default handling.
 */
class BackKeyListener implements DialogInterface.OnKeyListener {
    final FullscreenDialog owner;

    BackKeyListener(FullscreenDialog owner) {
        this.owner = owner;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        return event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP
                && owner.onButtonPressed();
    }
}
