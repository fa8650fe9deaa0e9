/*
 * Works like PrimaryButtonListener but reads ntbm. A shorter array, or an element at index 4 that
 * is not a Dictionary2, throws on click.
 */
package com.brarolor.g;

import android.view.View;

import com.pelrizo.java.util.Dictionary2;

/**
 * Runs the action dictionary at ntbm[4]; the dialog stays open.
 */
class SecondaryButtonListener implements View.OnClickListener {
    final FullscreenDialog owner;
    final Object[] ntbm;

    SecondaryButtonListener(FullscreenDialog owner, Object[] ntbm) {
        this.owner = owner;
        this.ntbm = ntbm;
    }

    @Override
    public void onClick(View v) {
        owner.form.listener.openItem((Dictionary2) ntbm[4], owner.form.getKernelChannel());
    }
}
