/*
 * Click handler for the back icon that calls the owner's onButtonPressed, ignoring its return
 * value, unlike BackKeyListener.
 */
package com.brarolor.g;

import android.view.View;

/**
 * The back icon goes through the same path as the back key.
 */
class BackClickListener implements View.OnClickListener {
    final FullscreenDialog owner;

    BackClickListener(FullscreenDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.onButtonPressed();
    }
}
