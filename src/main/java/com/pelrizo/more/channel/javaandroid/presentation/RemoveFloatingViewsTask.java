/*
 * Runnable that detaches the owner's floating button and balloon view from their parents. Each
 * view is checked on its own, so either one may already be detached, and a second run changes
 * nothing.
 */
package com.pelrizo.more.channel.javaandroid.presentation;

import android.view.ViewGroup;

class RemoveFloatingViewsTask implements Runnable {
    final UILayoutFloatingAction owner;

    RemoveFloatingViewsTask(UILayoutFloatingAction owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (owner.floatingButton.getParent() != null) {
            ((ViewGroup) owner.floatingButton.getParent()).removeView(owner.floatingButton);
        }
        if (owner.balloonView.getParent() != null) {
            ((ViewGroup) owner.balloonView.getParent()).removeView(owner.balloonView);
        }
    }
}
