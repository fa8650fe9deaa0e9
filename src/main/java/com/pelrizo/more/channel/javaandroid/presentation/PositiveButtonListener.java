package com.pelrizo.more.channel.javaandroid.presentation;

import android.view.View;

import com.pelrizo.java.util.Dictionary2;

/**
 * Positive-button listener that opens the item stored at index 4 of the dialog's "pbm" array
 * through the screen's listener.
 */
class PositiveButtonListener implements View.OnClickListener {
    final ModalDialogFragment owner;
    final Object[] pBM;

    PositiveButtonListener(ModalDialogFragment owner, Object[] pBM) {
        this.owner = owner;
        this.pBM = pBM;
    }

    @Override
    public void onClick(View v) {
        owner.config.listener.openItem((Dictionary2)pBM[4], owner.config.getKernelChannel());
    }
}
