/*
 * Handles taps on the backdrop of an OverlayPresentation by starting its exit, but only once
 * readyToDismiss has been set after entry.
 */
package com.pelrizo.more.channel.javaandroid.presentation;

import android.view.View;

class BackdropClickListener implements View.OnClickListener {
    final OverlayPresentation owner;

    BackdropClickListener(OverlayPresentation overlayPresentation) {
        this.owner = overlayPresentation;
    }

    @Override
    public void onClick(View view) {
        if (this.owner.readyToDismiss) {
            this.owner.exit();
        }
    }
}
