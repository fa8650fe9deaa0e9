/*
 * Starts an overlay's exit when its close button is tapped, clearing readyToDismiss first so
 * further taps, back presses or backdrop taps cannot start a second exit.
 */
package com.pelrizo.more.channel.javaandroid.presentation;

import android.view.View;

class CloseClickListener implements View.OnClickListener {
    final OverlayPresentation owner;

    CloseClickListener(OverlayPresentation overlayPresentation) {
        this.owner = overlayPresentation;
    }

    @Override
    public void onClick(View view) {
        if (this.owner.readyToDismiss) {
            this.owner.readyToDismiss = false;
            this.owner.exit();
        }
    }
}
