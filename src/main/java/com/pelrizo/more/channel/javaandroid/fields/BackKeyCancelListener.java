package com.pelrizo.more.channel.javaandroid.fields;

import android.content.DialogInterface;
import android.view.KeyEvent;

import com.pelrizo.more.channel.javaandroid.presentation.control.MOREActivity;

class BackKeyCancelListener implements DialogInterface.OnCancelListener {
    final PlayServicesDialogTask owner;

    BackKeyCancelListener(PlayServicesDialogTask owner) {
        this.owner = owner;
    }

    /**
     * Replays a back-key release into the activity, so leaving the dialog behaves like pressing
     * back.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        ((MOREActivity)owner.host.getContext()).onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(0, 1, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, 0));
    }
}
