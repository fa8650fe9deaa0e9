package com.pelrizo.more.channel.javaandroid.presentation;

import android.view.View;

import com.pelrizo.java.util.Dictionary2;

/**
 * Neutral-button listener that opens the item stored at index 4 of the dialog's "ntbm" array
 * through the screen's listener.
 */
class NeutralButtonListener implements View.OnClickListener {
    final ModalDialogFragment owner;
    final Object[] nBM;

    NeutralButtonListener(ModalDialogFragment owner, Object[] nBM) {
        this.owner = owner;
        this.nBM = nBM;
    }

    @Override
    public void onClick(View v) {
        owner.config.listener.openItem((Dictionary2)nBM[4], owner.config.getKernelChannel());
    }
}
