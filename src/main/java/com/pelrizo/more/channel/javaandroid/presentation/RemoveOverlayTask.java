/*
 * Runnable posted by OverlayPresentation.destroy that removes the backdrop from the parent
 * captured at destroy time, then sets the owner's backdrop field to null.
 */
package com.pelrizo.more.channel.javaandroid.presentation;

import android.view.ViewGroup;

class RemoveOverlayTask implements Runnable {
    final OverlayPresentation owner;
    final ViewGroup parent;

    RemoveOverlayTask(OverlayPresentation overlayPresentation, ViewGroup viewGroup) {
        this.owner = overlayPresentation;
        this.parent = viewGroup;
    }

    @Override
    public void run() {
        this.parent.removeView(this.owner.backdrop);
        this.owner.backdrop = null;
    }
}
