/*
 * On click, casts pbm[4] to Dictionary2 and passes it, with the form's kernel channel, to the form
 * listener's openItem. pbm needs at least five elements.
 */
package com.brarolor.g;

import android.view.View;

import com.pelrizo.java.util.Dictionary2;

/**
 * Runs the action dictionary at pbm[4]; the dialog stays open.
 */
class PrimaryButtonListener implements View.OnClickListener {
    final FullscreenDialog owner;
    final Object[] pbm;

    PrimaryButtonListener(FullscreenDialog owner, Object[] pbm) {
        this.owner = owner;
        this.pbm = pbm;
    }

    @Override
    public void onClick(View v) {
        owner.form.listener.openItem((Dictionary2) pbm[4], owner.form.getKernelChannel());
    }
}
